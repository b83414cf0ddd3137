/*
 * Serializable flight entry whose planned times are kept as "yyyy-MM-dd HH:mm:ss" text. Each
 * display helper parses that text into a Date through DataUtil and prints it again with a shorter
 * pattern. All three declare ParseException, so callers must handle it.
 */
package com.lorrato.guide.model;

import com.lorrato.guide.util.DataUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

public class MTTransferListModel implements Serializable {

    public String flightArr ;
    public String flightArrAirport ;
    public String flightArrCityCode;
    public String flightArrcode;
    public String flightArrtimePlanDate;
    public String flightArrtimeReadyDate ;
    public String flightCompany ;
    public String flightDep ;
    public String flightDepAirport ;
    public String flightDepCityCode;
    public String flightDepcode ;
    public String flightDeptimePlanDate;
    public String flightDeptimeReadyDate ;
    public String flightNo ;

    public boolean allowSelect;

    /**
     * Keeps only the hour and minute of the planned departure, so a value at half past eight in
     * the morning becomes "08:30".
     */
    public String flightDeptimePlanDateName() throws ParseException {
        Date d = DataUtil.getDateBySting(this.flightDeptimePlanDate, "yyyy-MM-dd HH:mm:ss");
        String dateName = DataUtil.getStringByDate(d, "HH:mm");
        return dateName;
    }
    public String flightArrtimePlanDateName() throws ParseException {
        Date d = DataUtil.getDateBySting(this.flightArrtimePlanDate, "yyyy-MM-dd HH:mm:ss");
        String dateName = DataUtil.getStringByDate(d, "HH:mm");
        return dateName;
    }
    /**
     * Same arrival time as the method above, but the pattern adds month and day with the 月 and 日
     * labels before the time.
     */
    public String flightArrtimePlanDateName1() throws ParseException {
        Date d = DataUtil.getDateBySting(this.flightArrtimePlanDate, "yyyy-MM-dd HH:mm:ss");
        String dateName = DataUtil.getStringByDate(d, "MM月dd日 HH:mm");
        return dateName;}


}
