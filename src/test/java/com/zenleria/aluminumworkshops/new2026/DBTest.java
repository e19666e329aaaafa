package com.zenleria.aluminumworkshops.new2026;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBTest {
    DB db=new DB(RuntimeEnvironment.getApplication());

    int countWhere(String sql){Cursor c=db.getReadableDatabase().rawQuery(sql,null);c.moveToFirst();int r=c.getInt(0);c.close();return r;}

    @Test public void freshDatabaseIsSeeded(){
        assertEquals(35,db.count("material_catalog"));
        assertEquals(35,countWhere("SELECT COUNT(DISTINCT material_code) FROM material_catalog WHERE CAST(material_code AS INTEGER) BETWEEN 1001 AND 1035"));
        assertEquals(7,db.count("material_categories"));
        assertEquals(5,db.count("material_colors"));
        assertEquals(6,db.count("work_statuses"));
        assertEquals(18,db.count("currencies"));
        assertEquals(3,countWhere("SELECT COUNT(*) FROM currencies WHERE enabled=1 AND code IN ('YER','SAR','USD')"));
        assertEquals(3,countWhere("SELECT COUNT(*) FROM currencies WHERE enabled=1"));
        assertEquals(1,db.count("app_settings"));
    }
}
