/*
 * Non-serializable holder of three carriage counts under an int id, each an int that defaults to
 * 0.
 */
package net.calralix.wisdomcampus.model.market.v2;

public class CarriageStatistics4Status {

    private int id;
    private int finishCarriage;
    private int workingCarriage;
    /**
     * Stored on its own; nothing checks that it equals finishCarriage plus workingCarriage, so
     * callers must set all three.
     */
    private int totalCarriage;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFinishCarriage() {
        return finishCarriage;
    }

    public void setFinishCarriage(int finishCarriage) {
        this.finishCarriage = finishCarriage;
    }

    public int getWorkingCarriage() {
        return workingCarriage;
    }

    public void setWorkingCarriage(int workingCarriage) {
        this.workingCarriage = workingCarriage;
    }

    public int getTotalCarriage() {
        return totalCarriage;
    }

    public void setTotalCarriage(int totalCarriage) {
        this.totalCarriage = totalCarriage;
    }
}
