/*
 * Single-method callback interface with a no-argument loadPoliceOfficer call.
 */
package cz.jalmevel.cityguide.util;

public interface PoliceOfficerLoader {

    void loadPoliceOfficer();
}
