package com.lorrato.guide.model;

/**
 * One day of a charter quote's fee detail (CarquoteRecord/Get, "show").
 */
public class FeeDetail {

    private DayFee dayFee;

    public DayFee getDayFee() {
        return dayFee;
    }

    public static class DayFee {
        private String bocheFee;
        private int nightFee;

        public String getBocheFee() {
            return bocheFee;
        }

        public int getNightFee() {
            return nightFee;
        }
    }
}
