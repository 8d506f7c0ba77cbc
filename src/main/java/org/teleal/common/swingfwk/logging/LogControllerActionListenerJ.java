package org.teleal.common.swingfwk.logging;

import java.awt.event.ActionListener;

/**
 * Action listener that keeps a reference to the owning log controller.
 */
class LogControllerActionListenerJ implements ActionListener {

    final LogController controller;

    LogControllerActionListenerJ(LogController controller) {
        this.controller = controller;
    }

}
