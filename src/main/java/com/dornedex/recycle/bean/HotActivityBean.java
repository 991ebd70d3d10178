/*
 * Holds one activity entry as shown in lists. Every field is a String, counts, credits, percent
 * and totals included, so any caller that does arithmetic or comparisons must parse them and
 * handle text that is not a number. The only int is layoutId, and it is the only field with an
 * explicit initial value. The bean does no parsing, checking or conversion of its own: each getter
 * returns exactly what the matching setter stored, and a field that was never set reads null.
 */
package com.dornedex.recycle.bean;

public class HotActivityBean {
    /**
     * activityType and type are separate fields with separate accessors; setting one never changes
     * the other.
     */
    private String activityType;
    private String allowEnter;
    /**
     * These counters are stored as text, e.g. "12", not numbers, so sorting them as strings orders
     * "100" before "20".
     */
    private String attendingNumber;
    private String clickNumber;
    private String createTimeStr;
    private String credits;

    /**
     * credits, creditsDetails, donatedCredits and needCredits are four independent String fields,
     * with no total kept in sync among them.
     */
    private String creditsDetails;
    private String details;
    private String donatedCredits;
    private String donationUser;
    private String donorNumber;
    private String id;
    private String introduce;
    private String issuer;
    private String maxSupport;
    private String needCredits;
    /**
     * percent is text as well; the bean keeps no link between it and the amount or count fields.
     */
    private String percent;
    private String status;
    private String supportNumber;
    private String thumbnail;
    private String title;
    private String totalAmount;
    private String type;
    private String url;

    /**
     * Starts at 0, the one value that needs no setter; callers that pick a row layout from it get
     * 0 unless setLayoutId ran.
     */
    private int layoutId = 0;


    public String getActivityType() {
        return activityType;
    }

    public String getAllowEnter() {
        return allowEnter;
    }

    public String getAttendingNumber() {
        return attendingNumber;
    }

    public String getClickNumber() {
        return clickNumber;
    }

    public String getCreateTimeStr() {
        return createTimeStr;
    }

    public String getCredits() {
        return credits;
    }

    public String getCreditsDetails() {
        return creditsDetails;
    }

    public String getDetails() {
        return details;
    }

    public String getDonatedCredits() {
        return donatedCredits;
    }

    public String getDonationUser() {
        return donationUser;
    }

    public String getDonorNumber() {
        return donorNumber;
    }

    public String getId() {
        return id;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getIssuer() {
        return issuer;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public String getMaxSupport() {
        return maxSupport;
    }

    public String getNeedCredits() {
        return needCredits;
    }

    public String getPercent() {
        return percent;
    }

    public String getStatus() {
        return status;
    }

    public String getSupportNumber() {
        return supportNumber;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public void setAllowEnter(String allowEnter) {
        this.allowEnter = allowEnter;
    }

    public void setAttendingNumber(String attendingNumber) {
        this.attendingNumber = attendingNumber;
    }

    public void setClickNumber(String clickNumber) {
        this.clickNumber = clickNumber;
    }

    public void setCreateTimeStr(String createTimeStr) {
        this.createTimeStr = createTimeStr;
    }

    public void setCredits(String credits) {
        this.credits = credits;
    }

    public void setCreditsDetails(String creditsDetails) {
        this.creditsDetails = creditsDetails;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setDonatedCredits(String donatedCredits) {
        this.donatedCredits = donatedCredits;
    }

    public void setDonationUser(String donationUser) {
        this.donationUser = donationUser;
    }

    public void setDonorNumber(String donorNumber) {
        this.donorNumber = donorNumber;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public void setMaxSupport(String maxSupport) {
        this.maxSupport = maxSupport;
    }

    public void setNeedCredits(String needCredits) {
        this.needCredits = needCredits;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSupportNumber(String supportNumber) {
        this.supportNumber = supportNumber;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
