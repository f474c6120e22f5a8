/*
 * Running totals for one sport type, holding total_time, mileage and calorie. They are read
 * through getters only, and unlike SportData the class is not serializable.
 */
package com.dm.liuliu.entity;

/**
 * 某类运动的累计数据
 */
public class SportDataScreening {

    private String type;
    private long total_time;
    private float mileage;
    private double calorie;

    public String getType() {
        return type;
    }

    public long getTotal_time() {
        return total_time;
    }

    public float getMileage() {
        return mileage;
    }

    public double getCalorie() {
        return calorie;
    }
}
