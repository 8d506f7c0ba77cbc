package org.teleal.common.swingfwk.logging;

import java.awt.event.ItemListener;

/**
 * Item listener that holds the selector and the category group it acts on.
 */
class LogCategoryGroupItemListener implements ItemListener {

    final LogCategorySelector selector;
    final LogCategory.Group group;

    LogCategoryGroupItemListener(LogCategorySelector selector, LogCategory.Group group) {
        this.selector = selector;
        this.group = group;
    }

}
