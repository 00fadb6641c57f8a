/*
 * Plain mutable holder of schedule server fields, with no behaviour.
 */
package com.selrobex.starrtcsdk.socket;

public class StarScheduleInfo {
    public String scheduleServer;
    public int schedulePort;
    public String scheduleType;
    public String scheduleTargetId;
    public long ts;
}
