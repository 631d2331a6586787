/*
 * A delivery contact, a person's name and phone number, attached to an order.
 */
package com.jalralor.snacks.entity;

import java.io.Serializable;

public class DeliveryInfo implements Serializable{
    public String deliveryMan;
    public String mobile;
}
