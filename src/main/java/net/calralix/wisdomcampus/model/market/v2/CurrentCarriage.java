/*
 * Serializable bundle of an Order with a time string and a predicted BigDecimal income.
 */
package net.calralix.wisdomcampus.model.market.v2;

import java.io.Serializable;
import java.math.BigDecimal;

import net.calralix.wisdomcampus.model.skill.Order;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape, and any field
 * change alters it.
 */
public class CurrentCarriage implements Serializable{
    private Order order;
    /**
     * Kept as text, with no parsing or format check here.
     */
    private String consumeTime;
    private BigDecimal predictIncome;

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public String getConsumeTime() {
        return consumeTime;
    }

    public void setConsumeTime(String consumeTime) {
        this.consumeTime = consumeTime;
    }

    public BigDecimal getPredictIncome() {
        return predictIncome;
    }

    public void setPredictIncome(BigDecimal predictIncome) {
        this.predictIncome = predictIncome;
    }
}
