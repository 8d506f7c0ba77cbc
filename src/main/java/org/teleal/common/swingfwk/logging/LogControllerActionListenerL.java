package org.teleal.common.swingfwk.logging;

import java.awt.event.ActionListener;

/**
 * Action listener that keeps a reference to the owning log controller.
 */
class LogControllerActionListenerL implements ActionListener {

    final LogController controller;

    LogControllerActionListenerL(LogController controller) {
        this.controller = controller;
    }

}
