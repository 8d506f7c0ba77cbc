package org.teleal.common.swingfwk.logging;

import java.awt.event.ActionListener;

/**
 * Action listener that keeps a reference to the owning log controller.
 */
class LogControllerActionListenerG implements ActionListener {

    final LogController controller;

    LogControllerActionListenerG(LogController controller) {
        this.controller = controller;
    }
}
