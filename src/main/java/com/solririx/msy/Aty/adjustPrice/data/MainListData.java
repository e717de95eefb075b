/*
 * The list response and its row type. Model's list converter parses a bare JSON array into
 * ItemData rows, stores them through setData, and the list framework reads them back through the
 * getData override. Each ItemData is a plain bean of strings plus one Integer status. Every field
 * has a getter and setter pair, with no validation, defaults or conversion. Some of its values
 * match, by name, the parameters the history and save calls take.
 */
package com.solririx.msy.Aty.adjustPrice.data;

import com.solririx.msy.ListMVP.Data.ListData;

import java.util.List;

public class MainListData extends ListData<MainListData.ItemData>{

    /**
     * Stays null until setData is called, so getData can return null, for example on an instance
     * not built by ListConvert.
     */
    private List<ItemData> data;

    public void setData(List<ItemData> data) {
        this.data = data;
    }

    /**
     * Overrides the ListData accessor so the framework reads rows from this subclass's own field
     * rather than any storage in the base class.
     */
    @Override
    public List<ItemData> getData() {
        return data;
    }

    /**
     * One price row. When the JSON has no value for a field, it stays null. Callers must therefore
     * null-check before parsing or displaying anything.
     */
    public static class ItemData{
        /**
         * These four IDs share their names with the getHistoryData parameters, so a selected row
         * can supply the keys for its history query.
         */
        private String fahuoId;
        private String shouhuoId;
        private String carTeamId;
        private String coalTypeId;


        private String fahuoName;

        private String shouhuoName;

        private String strPriceType;

        private String carTeamName;

        private String coalTypeName;

        /**
         * Prices, tax rates and costs are kept as strings. Any arithmetic needs parsing first, and
         * a null or non-numeric value must be handled by the caller.
         */
        private String currPrice;

        private String shuilv;

        /**
         * Dates are raw strings; no format or range is enforced here.
         */
        private String useDate;
        private String endDate;

        private String remarks;

        private String id;

        /**
         * This is the only field that is not a String. It is a boxed Integer, so unboxing a
         * missing status into an int throws NullPointerException.
         */
        private Integer status;
        /**
         * The str-prefixed fields are separate strings stored next to their counterparts; nothing
         * here derives one from the other or keeps them consistent.
         */
        private String strStatus;

        private String kkbz;

        private String inforCost;
        private String daohuoQx;

        private String yfLuhao;
        private String strYfLuhaoType;
        private String strHanshuiFlag;
        private String strCheckFlag;
        private String strYfjsType;
        private String strIsStop;

        /**
         * Each accessor below is a direct pass-through: setting null stores null, and getters
         * return the stored reference unchanged.
         */
        public String getFahuoId() {
            return fahuoId;
        }

        public void setFahuoId(String fahuoId) {
            this.fahuoId = fahuoId;
        }

        public String getShouhuoId() {
            return shouhuoId;
        }

        public void setShouhuoId(String shouhuoId) {
            this.shouhuoId = shouhuoId;
        }

        public String getCarTeamId() {
            return carTeamId;
        }

        public void setCarTeamId(String carTeamId) {
            this.carTeamId = carTeamId;
        }

        public String getCoalTypeId() {
            return coalTypeId;
        }

        public void setCoalTypeId(String coalTypeId) {
            this.coalTypeId = coalTypeId;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getFahuoName() {
            return fahuoName;
        }

        public void setFahuoName(String fahuoName) {
            this.fahuoName = fahuoName;
        }

        public String getShouhuoName() {
            return shouhuoName;
        }

        public void setShouhuoName(String shouhuoName) {
            this.shouhuoName = shouhuoName;
        }

        public String getCoalTypeName() {
            return coalTypeName;
        }

        public void setCoalTypeName(String coalTypeName) {
            this.coalTypeName = coalTypeName;
        }

        public String getStrPriceType() {
            return strPriceType;
        }

        public void setStrPriceType(String strPriceType) {
            this.strPriceType = strPriceType;
        }

        public String getStrHanshuiFlag() {
            return strHanshuiFlag;
        }

        public void setStrHanshuiFlag(String strHanshuiFlag) {
            this.strHanshuiFlag = strHanshuiFlag;
        }

        public String getUseDate() {
            return useDate;
        }

        public void setUseDate(String useDate) {
            this.useDate = useDate;
        }

        public String getCarTeamName() {
            return carTeamName;
        }

        public void setCarTeamName(String carTeamName) {
            this.carTeamName = carTeamName;
        }

        public String getCurrPrice() {
            return currPrice;
        }

        public void setCurrPrice(String currPrice) {
            this.currPrice = currPrice;
        }

        public String getShuilv() {
            return shuilv;
        }

        public void setShuilv(String shuilv) {
            this.shuilv = shuilv;
        }

        public String getEndDate() {
            return endDate;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        public String getYfLuhao() {
            return yfLuhao;
        }

        public void setYfLuhao(String yfLuhao) {
            this.yfLuhao = yfLuhao;
        }

        public String getInforCost() {
            return inforCost;
        }

        public void setInforCost(String inforCost) {
            this.inforCost = inforCost;
        }

        public String getDaohuoQx() {
            return daohuoQx;
        }

        public void setDaohuoQx(String daohuoQx) {
            this.daohuoQx = daohuoQx;
        }

        public String getStrYfLuhaoType() {
            return strYfLuhaoType;
        }

        public void setStrYfLuhaoType(String strYfLuhaoType) {
            this.strYfLuhaoType = strYfLuhaoType;
        }

        public String getStrYfjsType() {
            return strYfjsType;
        }

        public void setStrYfjsType(String strYfjsType) {
            this.strYfjsType = strYfjsType;
        }

        public String getStrIsStop() {
            return strIsStop;
        }

        public void setStrIsStop(String strIsStop) {
            this.strIsStop = strIsStop;
        }

        public String getStrCheckFlag() {
            return strCheckFlag;
        }

        public void setStrCheckFlag(String strCheckFlag) {
            this.strCheckFlag = strCheckFlag;
        }

        public Integer getStatus() {
            return status;
        }

        public void setStatus(Integer status) {
            this.status = status;
        }

        public String getStrStatus() {
            return strStatus;
        }

        public void setStrStatus(String strStatus) {
            this.strStatus = strStatus;
        }

        public String getRemarks() {
            return remarks;
        }

        public void setRemarks(String remarks) {
            this.remarks = remarks;
        }

        public String getKkbz() {
            return kkbz;
        }

        public void setKkbz(String kkbz) {
            this.kkbz = kkbz;
        }
    }
}
