package org.teleal.common.swingfwk.logging;

import javax.swing.ImageIcon;

/**
 * Level icons come from the controller, so the table always shows the icons the controller
 * supplies.
 */
class LogIconCellRenderer extends LogTableCellRenderer {

    final LogController controller;

    LogIconCellRenderer(LogController controller) {
        this.controller = controller;
    }

    @Override
    protected ImageIcon getDebugIcon() {
        return controller.getDebugIcon();
    }

    @Override
    protected ImageIcon getInfoIcon() {
        return controller.getInfoIcon();
    }

    @Override
    protected ImageIcon getTraceIcon() {
        return controller.getTraceIcon();
    }

    @Override
    protected ImageIcon getWarnErrorIcon() {
        return controller.getWarnErrorIcon();
    }

}
