package org.teleal.common.swingfwk.logging;

import javax.swing.event.ListSelectionListener;

/**
 * Table selection listener that keeps a reference to the owning log controller.
 */
class LogSelectionListener implements ListSelectionListener  {

    final LogController controller;

    LogSelectionListener(LogController controller) {
        this.controller = controller;
    }
}
