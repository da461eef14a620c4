/*
 * Stand-in for Simple Facebook's OnFriendsListener (com.sromku.simple.fb.listeners), which no
 * registry serves: hears the friends of the signed-in user. (The app makes one but asks for no
 * friends list, so the stand-in SimpleFacebook has no call that uses it.)
 */
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

import java.util.List;

public abstract class OnFriendsListener extends OnActionListener<List<Profile>> {
}
