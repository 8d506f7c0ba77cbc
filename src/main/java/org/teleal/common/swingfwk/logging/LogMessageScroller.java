package org.teleal.common.swingfwk.logging;

class LogMessageScroller implements Runnable {

    final LogController controller;
    final LogMessage message;

    LogMessageScroller(LogController controller, LogMessage message) {
        this.controller = controller;
        this.message = message;
    }

    @Override
    public void run() {
        controller.logTableModel.pushMessage(message);
        // While paused the message is still stored. Only scrolling to the last row is skipped.
        if (!controller.logTableModel.isPaused()) {
            controller.logTable.scrollRectToVisible(
                    controller.logTable.getCellRect(controller.logTableModel.getRowCount() - 1, 0, true));
        }
    }

}
