package org.teleal.common.swingfwk.logging;

import java.awt.event.ActionListener;

/**
 * Action listener that keeps a reference to the owning log controller.
 */
class LogControllerActionListenerK implements ActionListener {

    final LogController controller;

    LogControllerActionListenerK(LogController controller) {
        this.controller = controller;
    }

}
