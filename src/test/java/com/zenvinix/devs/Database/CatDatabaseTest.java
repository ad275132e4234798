package com.zenvinix.devs.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CatDatabaseTest {

    @Test
    public void hiddenCategoriesAreKeptPerTableAndRemovedAgain() {
        CatDatabase db = new CatDatabase(RuntimeEnvironment.getApplication());
        db.insertCatData("http://a/cNews", "cattable");
        db.insertCatData("http://a/cNews", "cattable");
        db.insertCatData("http://b/cNews", "cattable");
        db.insertCatData("http://a/cAction|MOVIES", "movietable");

        CatDatabase again = new CatDatabase(RuntimeEnvironment.getApplication());
        assertEquals(Arrays.asList("http://a/cNews", "http://b/cNews"), again.getCategoryData("cattable"));
        assertEquals(Arrays.asList("http://a/cAction|MOVIES"), again.getCategoryData("movietable"));
        assertTrue(again.getCategoryData("seriestable").isEmpty());

        db.deleteCategory("http://a/cNews", "cattable");
        assertEquals(Arrays.asList("http://b/cNews"), db.getCategoryData("cattable"));
    }
}
