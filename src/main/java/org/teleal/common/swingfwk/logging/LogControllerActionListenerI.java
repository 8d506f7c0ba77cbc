package org.teleal.common.swingfwk.logging;

import java.awt.event.ActionListener;

/**
 * Action listener that keeps a reference to the owning log controller.
 */
class LogControllerActionListenerI implements ActionListener {

    final LogController controller;

    LogControllerActionListenerI(LogController controller) {
        this.controller = controller;
    }

}
