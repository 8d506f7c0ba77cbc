package org.teleal.common.swingfwk.logging;

import java.awt.event.ActionListener;

/**
 * Action listener that keeps a reference to the owning log controller.
 */
class LogControllerActionListenerH implements ActionListener {

    final LogController controller;

    LogControllerActionListenerH(LogController controller) {
        this.controller = controller;
    }

}
