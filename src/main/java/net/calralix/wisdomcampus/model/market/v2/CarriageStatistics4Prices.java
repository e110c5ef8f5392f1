/*
 * Bean of figures for one statistics row: BigDecimal income amounts and int counts, each set and
 * read on its own, with no arithmetic in the class.
 */
package net.calralix.wisdomcampus.model.market.v2;

import java.math.BigDecimal;

public class CarriageStatistics4Prices {

    private int id;
    /**
     * The BigDecimal fields start null, not zero, so callers that add to them must set a value
     * first or guard against null.
     */
    private BigDecimal totalIncome;
    private BigDecimal unPayIncome;
    /**
     * The time-prefixed fields form a second set beside the overall income fields, and nothing
     * here keeps the two sets consistent.
     */
    private BigDecimal timeTotalIncome;
    private BigDecimal timeUnPayIncome;
    private int timeWorkingCarriage;
    private int timeFinishCarriage;
    /**
     * The total is stored, not computed: setting working to 3 and finish to 2 leaves
     * timeTotalCarriage at 0 until setTimeTotalCarriage is called.
     */
    private int timeTotalCarriage;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public BigDecimal getTotalIncome() {
        return totalIncome;
    }

    public void setTotalIncome(BigDecimal totalIncome) {
        this.totalIncome = totalIncome;
    }

    public BigDecimal getUnPayIncome() {
        return unPayIncome;
    }

    public void setUnPayIncome(BigDecimal unPayIncome) {
        this.unPayIncome = unPayIncome;
    }

    public int getTimeFinishCarriage() {
        return timeFinishCarriage;
    }

    public void setTimeFinishCarriage(int timeFinishCarriage) {
        this.timeFinishCarriage = timeFinishCarriage;
    }

    public int getTimeWorkingCarriage() {
        return timeWorkingCarriage;
    }

    public void setTimeWorkingCarriage(int timeWorkingCarriage) {
        this.timeWorkingCarriage = timeWorkingCarriage;
    }

    public int getTimeTotalCarriage() {
        return timeTotalCarriage;
    }

    public void setTimeTotalCarriage(int timeTotalCarriage) {
        this.timeTotalCarriage = timeTotalCarriage;
    }

    public BigDecimal getTimeTotalIncome() {
        return timeTotalIncome;
    }

    public void setTimeTotalIncome(BigDecimal timeTotalIncome) {
        this.timeTotalIncome = timeTotalIncome;
    }

    public BigDecimal getTimeUnPayIncome() {
        return timeUnPayIncome;
    }

    public void setTimeUnPayIncome(BigDecimal timeUnPayIncome) {
        this.timeUnPayIncome = timeUnPayIncome;
    }
}
