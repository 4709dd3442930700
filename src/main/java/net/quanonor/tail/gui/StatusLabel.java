/*
 * Shows a status code as coloured HTML text, starting as "Wait" with state -1. setState is ignored
 * until setActive(true) and skips a repeat of the current code. An unknown code is recorded
 * without changing the text: after code 1 shows "Found", setState(9) keeps that text, and a later
 * setState(1) draws it again.
 */
package net.quanonor.tail.gui;

import javax.swing.JLabel;

public final class StatusLabel extends JLabel {
    boolean active;
    int state;

    public StatusLabel() {
        super("<html><font color='yellow'>Wait</font></html>");
        state = -1;
    }

    public final void setActive(boolean active_) {
        active = active_;
    }

    public final void setState(int i) {
        if (false == active) {
            return;
        }

        if (state == i) {
            return;
        }

        String s = null;

        if (i == 1) {
            s = "<html><font color='green'>Found</font></html>";
        } else if (i == 2) {
            s = "<html><font color='blue'>Retry</font></html>";
        } else if (i == 0) {
            s = "<html><font color='red'>Not Found</font></html>";
        } else if (i == 3) {
            s = "<html><font color='red'><b>Tailing</b></font></html>";
        } else if (i == 4) {
            s = "<html><font color='red'><b>Tailing Queueing</b></font></html>";
        } else if (i == 5) {
            s = "<html><font color='red'><b>Tailing Writing</b></font></html>";
        } else if (i == 6) {
            s = "<html><font color='red'>Error</font></html>";
        } else if (i == 7) {
            s = "<html><font color='red'><b>Grep Filtering</b></font></html>";
        } else if (i == 8) {
            s = "<html><font color='green'>Grep Done</font></html>";
        }

        if (null == s) {
            state = i;
            return;
        }

        super.setText(s);
        state = i;
    }
}
