/*
 * Declares one callback taking an item guid and an identifier string.
 */
package cz.jalmevel.cityguide.util;

/**
 * A booking screen that reserves the slot a BookButtonStaticWidget stands for.
 */
public interface BookingDelegate {

    void book(long itemGuid, String identifier);
}
