/*
 * Pairs a change code with the affected Address; both are set once in the constructor and then
 * only read through getters.
 */
package net.calralix.wisdomcampus.model.event;

import net.calralix.wisdomcampus.model.Address;

/**
 * 收货地址的变化。status：1 新增，2 修改，3 选中。
 */
public class AddressEvent {

    private int status;
    private Address address;

    public AddressEvent(int status, Address address) {
        this.status = status;
        this.address = address;
    }

    public int getStatus() {
        return status;
    }

    public Address getAddress() {
        return address;
    }
}
