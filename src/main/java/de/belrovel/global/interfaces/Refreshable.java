/*
 * Declares one refresh operation for implementers that can reload their content.
 */
package de.belrovel.global.interfaces;

public interface Refreshable {

    void refresh();
}
