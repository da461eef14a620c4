/*
 * Holds one job record as a serializable bean: a description, pick-up and drop-off addresses, who
 * assigned it and to whom, notes, client details, a state string and the dates it was accepted and
 * finished, plus agent, app and country ids. Every field moves through a plain getter and setter
 * with no validation, so any state string and any ordering of the three dates is accepted. equals
 * and hashCode use id alone.
 */
package com.belvevik.luul.model;

import java.io.Serializable;
import java.util.Date;

public class MobileBusiJob implements Serializable {
    /**
     * Changing this value makes instances serialized under the old value fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 666666661L;
    private Integer id;
    private String description;
    private String pickUpAddress;
    private String dropOffAddress;
    private String assignedBy;
    /**
     * Integer and nullable, unlike the primitive agentId, so an unset assignee reads null while an
     * unset agentId reads 0.
     */
    private Integer assignedTo;
    private String specialInstruction;
    /**
     * Date is mutable and getDate returns this same instance, so a caller that alters the returned
     * Date alters the job; jobAcceptedDate and jobFinishedDate behave the same way.
     */
    private Date date;
    private String jobState;
    private String driverNotes;
    private Integer jobSource;
    private String clientIdentifier;
    private String clientName;
    private Date jobAcceptedDate;
    private Date jobFinishedDate;
    private int agentId;
    private int appId;
    private int nativeCountryId;

    public MobileBusiJob() {
    }

    public MobileBusiJob(Integer id) {
        this.id = id;
    }

    /**
     * Sets the state and the three primitive ids; addresses, dates, notes and client fields stay
     * null, so code reading them right after this constructor must handle null.
     */
    public MobileBusiJob(Integer id, String jobState, int agentId, int appId, int nativeCountryId) {
        this.id = id;
        this.jobState = jobState;
        this.agentId = agentId;
        this.appId = appId;
        this.nativeCountryId = nativeCountryId;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPickUpAddress() {
        return pickUpAddress;
    }

    public void setPickUpAddress(String pickUpAddress) {
        this.pickUpAddress = pickUpAddress;
    }

    public String getDropOffAddress() {
        return dropOffAddress;
    }

    public void setDropOffAddress(String dropOffAddress) {
        this.dropOffAddress = dropOffAddress;
    }

    public String getAssignedBy() {
        return assignedBy;
    }

    public void setAssignedBy(String assignedBy) {
        this.assignedBy = assignedBy;
    }

    public Integer getAssignedTo() {
        return assignedTo;
    }

    public void setAssignedTo(Integer assignedTo) {
        this.assignedTo = assignedTo;
    }

    public String getSpecialInstruction() {
        return specialInstruction;
    }

    public void setSpecialInstruction(String specialInstruction) {
        this.specialInstruction = specialInstruction;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getJobState() {
        return jobState;
    }

    public void setJobState(String jobState) {
        this.jobState = jobState;
    }

    public String getDriverNotes() {
        return driverNotes;
    }

    public void setDriverNotes(String driverNotes) {
        this.driverNotes = driverNotes;
    }

    public Integer getJobSource() {
        return jobSource;
    }

    public void setJobSource(Integer jobSource) {
        this.jobSource = jobSource;
    }

    public String getClientIdentifier() {
        return clientIdentifier;
    }

    public void setClientIdentifier(String clientIdentifier) {
        this.clientIdentifier = clientIdentifier;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public Date getJobAcceptedDate() {
        return jobAcceptedDate;
    }

    public void setJobAcceptedDate(Date jobAcceptedDate) {
        this.jobAcceptedDate = jobAcceptedDate;
    }

    public Date getJobFinishedDate() {
        return jobFinishedDate;
    }

    public void setJobFinishedDate(Date jobFinishedDate) {
        this.jobFinishedDate = jobFinishedDate;
    }

    public int getAgentId() {
        return agentId;
    }

    public void setAgentId(int agentId) {
        this.agentId = agentId;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getNativeCountryId() {
        return nativeCountryId;
    }

    public void setNativeCountryId(int nativeCountryId) {
        this.nativeCountryId = nativeCountryId;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // Integer.hashCode returns the value itself: id 31 gives 31, and a null id gives 0.
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        boolean result = false;
        if (object instanceof MobileBusiJob) {
            MobileBusiJob other = (MobileBusiJob) object;
            // Ids 9 and 9 pass both clauses; null here against 9 fails the first; 9 against null
            // fails the second because Integer.equals(null) is false; null against null passes, so
            // two jobs without ids compare equal.
            if ((this.id != null || other.id == null) && (this.id == null || this.id.equals(other.id))) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        // Only id appears, for example "[ id=9 ]"; no other field reaches the text.
        return "com.belvevik.luul.entity.MobileBusiJob[ id=" + id + " ]";
    }

}
