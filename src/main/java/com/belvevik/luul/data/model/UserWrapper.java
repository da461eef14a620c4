/*
 * Gathers one user's server record: the User itself, its settings, dating info and photos, plus
 * age, position and several id sets kept as strings. Gson fills the object from replies.
 * Afterwards the friend, block, owned, bookmarked and vote sets, the age and the position can be
 * replaced through setters. Each getter returns the field itself, so callers such as
 * LikeSomeoneOperation add and remove ids in place. The Serializable declaration works only if
 * User, UserSettings, DatingInfo, UserPhotos and the set and list implementations serialize too.
 */
package com.belvevik.luul.data.model;

import com.belvevik.luul.model.DatingInfo;
import com.belvevik.luul.model.User;
import com.belvevik.luul.model.UserPhotos;
import com.belvevik.luul.model.UserSettings;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 * A user with what the server knows around him: settings, dating info, photos, age, position and
 * the id sets (as strings) of his friends, blocks, businesses, agents, languages and votes.
 * Read from the server replies with Gson by field name.
 */
public class UserWrapper implements Serializable {

    private static final long serialVersionUID = 1L;

    private User user;
    private UserSettings userSettings;
    private DatingInfo datingInfo;
    /**
     * Ids are strings, so a numeric id must pass through String.valueOf before contains, add or
     * remove, as LikeSomeoneOperation does for the target id. A set the reply omits is null, so
     * check it or replace it through its setter first.
     */
    private Set<String> friends;
    private Set<String> blockedUsers;
    /**
     * Has no setter, so it changes only by editing the returned set in place or by parsing a new
     * reply.
     */
    private Set<String> usersWhoBlockedMe;
    private Set<String> userOwnedBusinesses;
    private Set<String> bookmarkedBusinesses;
    private Set<String> userAgents;
    private Set<String> userLanguages;
    /**
     * usersIVotedFor holds ids this user liked, and usersVotedForMe ids of users who liked him.
     * LikeSomeoneOperation edits the first on the logged-on user and the second on the shown
     * target.
     */
    private Set<String> usersIVotedFor;
    private Set<String> usersVotedForMe;
    private List<UserPhotos> userPhotos;
    /**
     * Primitive: reads 0 when the reply has no age.
     */
    private int age;
    /**
     * Primitive doubles, unlike the boxed ones in BusinessWrapper: a missing position reads as
     * 0.0, 0.0, and nothing tells it apart from a real point there.
     */
    private double latitude;
    private double longitude;

    public User getUser() {
        return user;
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public DatingInfo getDatingInfo() {
        return datingInfo;
    }

    public Set<String> getFriends() {
        return friends;
    }

    public void setFriends(Set<String> friends) {
        this.friends = friends;
    }

    public Set<String> getBlockedUsers() {
        return blockedUsers;
    }

    public void setBlockedUsers(Set<String> blockedUsers) {
        this.blockedUsers = blockedUsers;
    }

    public Set<String> getUsersWhoBlockedMe() {
        return usersWhoBlockedMe;
    }

    public Set<String> getUserOwnedBusinesses() {
        return userOwnedBusinesses;
    }

    public void setUserOwnedBusinesses(Set<String> userOwnedBusinesses) {
        this.userOwnedBusinesses = userOwnedBusinesses;
    }

    public Set<String> getBookmarkedBusinesses() {
        return bookmarkedBusinesses;
    }

    public void setBookmarkedBusinesses(Set<String> bookmarkedBusinesses) {
        this.bookmarkedBusinesses = bookmarkedBusinesses;
    }

    public Set<String> getUserAgents() {
        return userAgents;
    }

    public Set<String> getUserLanguages() {
        return userLanguages;
    }

    public Set<String> getUsersIVotedFor() {
        return usersIVotedFor;
    }

    public void setUsersIVotedFor(Set<String> usersIVotedFor) {
        this.usersIVotedFor = usersIVotedFor;
    }

    public Set<String> getUsersVotedForMe() {
        return usersVotedForMe;
    }

    public void setUsersVotedForMe(Set<String> usersVotedForMe) {
        this.usersVotedForMe = usersVotedForMe;
    }

    public List<UserPhotos> getUserPhotos() {
        return userPhotos;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
