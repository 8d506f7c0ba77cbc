package org.teleal.common.swingfwk.logging;

import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * Action listener that holds one log category, its panel and the owning selector.
 */
class LogCategoryPanelActionListener implements ActionListener {

    final LogCategorySelector selector;
    final LogCategory category;
    final JPanel panel;

    LogCategoryPanelActionListener(LogCategorySelector selector, LogCategory category, JPanel panel) {
        this.selector = selector;
        this.category = category;
        this.panel = panel;
    }

}
