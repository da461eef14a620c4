/*
 * Serves search suggestions from a read-only content provider. query takes the last path segment
 * of the URI as the typed text, asks StateManager's keyword web service for matches and returns
 * them in a two-column cursor of row id and suggestion text. The write operations change nothing
 * and return 0 or null, and onCreate reports success without any setup.
 */
package com.belvevik.luul.search;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.belvevik.luul.managers.StateManager;

import java.util.ArrayList;

public class NbsSuggestionProvider extends ContentProvider {

  private static final String TAG = "NbsSuggestionProvider";

  public NbsSuggestionProvider() {}

  public static final Uri CONTENT_URI =
      Uri.parse(
          "content://com.bengaliapp.app.search.NbsSuggestionProvider");

  /**
   * The column order must match createRow, which fills _ID first and then the suggestion text
   * column that the search framework displays.
   */
  public static final String[] COLUMNS = { BaseColumns._ID,

  SearchManager.SUGGEST_COLUMN_TEXT_1 };

  @Override
  public void attachInfo(Context context, ProviderInfo info) {
      super.attachInfo(context, info);
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
      return 0;
  }

  @Override
  public String getType(Uri uri) {
      return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
      return null;
  }

  @Override
  public boolean onCreate() {
      return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection,
          String[] selectionArgs, String sortOrder) {
    String query = uri.toString();
    // A URI ending with the provider name alone, with or without a trailing slash, carries no
    // typed text, so it gets null.
    if (!(query.endsWith("NbsSuggestionProvider") 
            || query.endsWith("NbsSuggestionProvider/"))) {
      
      String queryStr = uri.getLastPathSegment();

      // For example, ".../NbsSuggestionProvider/ca" gives "ca", length 2, so the lookup runs; "c"
      // or a missing segment falls through to null.
      if( queryStr != null && queryStr.length() >= 2){
        MatrixCursor c = new MatrixCursor(COLUMNS);
        try {
            
            ArrayList<String> keywords = StateManager.getInstance().callBusinessKeywordsSearchSuggestWS(queryStr);
            
            // Row ids count up from 0 in the order the service returned the keywords.
            int id = 0;
            for(String suggestion : keywords){
              c.addRow(createRow(new Integer(id++), suggestion));
            }
            
        } catch (Exception e) {
            // Any failure, including a null keyword list, is logged here, and the cursor is still
            // returned with whatever rows were added so far, possibly none.
            Log.e(TAG, "Failed to lookup ", e);
        }
        return c;
      }
    }
    return null;
  }

  private Object[] createRow(Integer id, String text1) {
    return new Object[] { id, text1 };
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection,
          String[] selectionArgs) {
      return 0;
  }
}
