package net.quanonor.regexassistant.gui;

import net.quanonor.regexassistant.test.RegExpAssistantTester;

/**
 * Runs the Jemmy scenario of the assistant.
 */
final class JemmyExpTester {

    /**
     * Runs the RegExpAssistantTester scenario with the given frame; call it away from the event
     * dispatch thread.
     */
    static int runTester(JFrameRegExpAssistant frame) {
        // Blocks until runIt returns, which is why the caller must not be the event dispatch
        // thread.
        return new RegExpAssistantTester().runIt(frame);
    }
}
