package org.teleal.common.swingfwk.logging;

import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * Toggle listener that holds one log category, its panel and the owning selector.
 */
class LogCategoryPanelToggleListener implements ActionListener {

    final LogCategorySelector selector;
    final LogCategory category;
    final JPanel panel;

    LogCategoryPanelToggleListener(LogCategorySelector selector, LogCategory category, JPanel panel) {
        this.selector = selector;
        this.category = category;
        this.panel = panel;
    }

}
