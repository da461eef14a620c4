/*
 * Stand-in for Simple Facebook's OnAlbumsListener (com.sromku.simple.fb.listeners), which no
 * registry serves: hears the albums of the signed-in user.
 */
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Album;

import java.util.List;

public abstract class OnAlbumsListener extends OnActionListener<List<Album>> {
}
