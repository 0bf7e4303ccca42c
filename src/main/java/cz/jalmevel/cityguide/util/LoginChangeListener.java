/*
 * Single-method callback that hands a Content value to onLoginChange.
 */
package cz.jalmevel.cityguide.util;

import cz.jalmevel.cityguide.entity.Content;

public interface LoginChangeListener {
    void onLoginChange(Content user);
}
