/*
 * Walks through one customer's job the way a screen would: it adds the customer, the job, two
 * items numbered by nextSerial, and one receipt. It then prints each item, the job's paid amount
 * found through search, and the size of the seeded catalog.
 */
package com.zenleria.aluminumworkshops.new2026;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A caller's part, as the app's screens do it: one customer, one job with two items and one
 * receipt, then what the database holds. Run with: mvn -B -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test public void run(){
        DB db=new DB(RuntimeEnvironment.getApplication());
        db.addCustomer("Salem","777123456","Sanaa");
        long job=db.addJob("Salem","window","two windows","2026-12-15","جديد",0,0,0,0,0,0,0);
        // nextSerial gives 1 here and 2 for the door; the two types differ, so the items never
        // merge.
        db.addJobItem(job,db.nextSerial(job),"window",120,150,0,0,2,40,"متر","");
        db.addJobItem(job,db.nextSerial(job),"door",90,210,0,0,1,300,"باب","");
        // The receipt makes jobs.paid 150, which is the amount printed below.
        db.addJobReceipt(job,150,"2026-12-15","deposit");
        Cursor c=db.jobItems(job);
        while(c.moveToNext())System.out.println("item "+c.getInt(c.getColumnIndexOrThrow("serial"))+": "+c.getDouble(c.getColumnIndexOrThrow("width"))+" x "+c.getDouble(c.getColumnIndexOrThrow("height"))+", qty "+c.getDouble(c.getColumnIndexOrThrow("qty"))+", price "+c.getDouble(c.getColumnIndexOrThrow("price")));
        c.close();
        // search on the customer column finds this job by its substring match on the name.
        Cursor j=db.search("jobs",new String[]{"customer"},"Salem",null);
        j.moveToFirst();
        System.out.println("paid: "+j.getDouble(j.getColumnIndexOrThrow("paid")));
        j.close();
        // The catalog holds the 35 seeded entries, since this run adds none.
        System.out.println("catalog entries: "+db.count("material_catalog"));
        db.close();
    }
}
