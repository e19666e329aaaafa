/*
 * Exercises DB against a real SQLite file under Robolectric, calling its write methods in the
 * order the screens do and then reading the rows back. Checks go through small raw-query helpers
 * (text, num, column) or through DB's own readers. Two helpers change which file DB opens: oldFile
 * hand-writes an older schema at a chosen stored version so the upgrade path runs, and reopen
 * rebuilds DB so its open-time repairs run again. Each test relies only on the seeded rows of a
 * new file, so tests share no data.
 */
package com.zenleria.aluminumworkshops.new2026;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each job of DB run as the app's screens call it, and checked by reading the database back. */
@RunWith(RobolectricTestRunner.class)
public class DBTest {
    /**
     * File name that DB opens; oldFile writes its hand-made schema under this exact name so the
     * next DB picks it up instead of creating a fresh file.
     */
    static final String FILE="aluminum_workshops_pro2026.db";
    /**
     * The Robolectric application context, which gives every test its own sandboxed data
     * directory, so each test starts from an empty, freshly seeded database.
     */
    Context ctx=RuntimeEnvironment.getApplication();
    /**
     * Field initializers run once per test because JUnit builds a new DBTest instance for each
     * test method.
     */
    DB db=new DB(ctx);

    /**
     * Returns the first column of the first row as a string, or null when the query yields no row.
     */
    String text(String sql,Object... a){Cursor c=db.getReadableDatabase().rawQuery(sql,args(a));String r=c.moveToFirst()?c.getString(0):null;c.close();return r;}
    /**
     * Reads the first column of the first row as a double; the callers use it on aggregate or
     * single-row queries, which return exactly one row.
     */
    double num(String sql,Object... a){Cursor c=db.getReadableDatabase().rawQuery(sql,args(a));c.moveToFirst();double r=c.getDouble(0);c.close();return r;}
    /**
     * Turns every bound value into its String.valueOf text, because rawQuery only takes string
     * arguments; for example, a long id 5 is bound as "5".
     */
    static String[] args(Object[] a){String[] s=new String[a.length];for(int i=0;i<a.length;i++)s[i]=String.valueOf(a[i]);return s;}
    /** Reads one column of every row, in the cursor's order, joined with ",". */
    static String column(Cursor c,String col){StringBuilder b=new StringBuilder();while(c.moveToNext())b.append(b.length()>0?",":"").append(c.getString(c.getColumnIndexOrThrow(col)));c.close();return b.toString();}
    /**
     * Closing before rebuilding makes the next getReadableDatabase open the file again, so
     * whatever DB does on open is repeated.
     */
    void reopen(){db.close();db=new DB(ctx);}

    @Test public void freshDatabaseIsSeeded(){
        // A new file must already hold the 35 seeded catalog rows.
        assertEquals(35,db.count("material_catalog"));
        // Counting distinct integer codes inside the range 1001–1035 and getting 35 proves the
        // seeds use each code in that range exactly once.
        assertEquals(35,num("SELECT COUNT(DISTINCT material_code) FROM material_catalog WHERE CAST(material_code AS INTEGER) BETWEEN 1001 AND 1035"),0);
        assertEquals(7,db.count("material_categories"));
        assertEquals(5,db.count("material_colors"));
        assertEquals(6,db.count("work_statuses"));
        assertEquals(18,db.count("currencies"));
        // The inner ORDER BY fixes the order GROUP_CONCAT sees, so only these three of the 18
        // currencies are enabled, in this sorted order.
        assertEquals("SAR,USD,YER",text("SELECT GROUP_CONCAT(code) FROM (SELECT code FROM currencies WHERE enabled=1 ORDER BY code)"));
        assertEquals(1,db.count("app_settings"));
    }

    /** Writes a file by hand at an old version, then opens it through DB. */
    void oldFile(int version,String... sql){
        // mkdirs is needed because no DB has created the databases folder yet when this runs
        // first.
        File f=ctx.getDatabasePath(FILE);f.getParentFile().mkdirs();
        // Opens the file directly, bypassing DB, so none of DB's create or seed logic touches the
        // hand-written schema.
        SQLiteDatabase old=SQLiteDatabase.openOrCreateDatabase(f,null);
        for(String s:sql)old.execSQL(s);
        // The stored user version is what DB compares on open to choose its upgrade steps, so it
        // must be set before closing.
        old.setVersion(version);old.close();
        db=new DB(ctx);
        // Whatever the starting version, opening must leave the file at version 36.
        assertEquals(36,db.getReadableDatabase().getVersion());
    }

    @Test public void upgradesOlderFiles(){
        // Version-1 layout: each job carries one set of dimensions and a price, and there is no
        // job_items table yet.
        oldFile(1,"CREATE TABLE customers(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,phone TEXT,address TEXT)",
            "CREATE TABLE jobs(id INTEGER PRIMARY KEY AUTOINCREMENT,customer TEXT,type TEXT,description TEXT,date TEXT,status TEXT,width REAL,height REAL,qty REAL,price REAL,paid REAL)",
            "CREATE TABLE materials(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,spec TEXT,qty REAL,unit TEXT,price REAL,supplier TEXT,paid REAL)",
            "CREATE TABLE workers(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,work TEXT,wage REAL,paid REAL)",
            "INSERT INTO jobs(customer,type,width,height,qty,price) VALUES('a','باب مفصلي',90,200,2,100),('b','شباك',120,150,2,300)",
            "INSERT INTO workers(name,work,wage,paid) VALUES('w','cut',10,0)");
        // The upgrade turns each old job into exactly one job_items row, numbered serial 1.
        assertEquals("1,1",column(db.all("job_items"),"serial"));
        // The upgrade derives a per-item price from the old job totals; the asserted 50 and 100
        // fix that conversion for these two item types.
        assertEquals(50,num("SELECT price FROM job_items WHERE job_id=1"),1e-9);
        assertEquals(100,num("SELECT price FROM job_items WHERE job_id=2"),1e-9);
        // Workers copied from version 1 get the default pay method.
        assertEquals("مقطوعة",text("SELECT pay_method FROM workers"));
        // An upgraded file is seeded with the full catalog as well.
        assertEquals(35,db.count("material_catalog"));
        // The file is deleted so that the second oldFile call starts from a file with no tables.
        db.close();ctx.deleteDatabase(FILE);
        // Version 7 is the last one without worker_ledger, so its withdrawals are copied into it.
        oldFile(7,"CREATE TABLE workers(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,work TEXT,wage REAL,paid REAL)",
            "CREATE TABLE jobs(id INTEGER PRIMARY KEY AUTOINCREMENT,customer TEXT,type TEXT,description TEXT,date TEXT,status TEXT,width REAL,height REAL,side_right REAL,side_left REAL,qty REAL,price REAL,paid REAL)",
            "CREATE TABLE withdrawals(id INTEGER PRIMARY KEY AUTOINCREMENT,worker_id INTEGER,amount REAL,date TEXT,note TEXT)",
            "CREATE TABLE gallery(id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,uri TEXT,date TEXT)",
            "CREATE TABLE job_items(id INTEGER PRIMARY KEY AUTOINCREMENT,job_id INTEGER,serial INTEGER,type TEXT,width REAL,height REAL,side_right REAL,side_left REAL,qty REAL,price REAL,price_mode TEXT)",
            "CREATE TABLE glass_orders(id INTEGER PRIMARY KEY AUTOINCREMENT,date TEXT,customer TEXT,paid REAL)",
            "CREATE TABLE glass_order_items(id INTEGER PRIMARY KEY AUTOINCREMENT,order_id INTEGER,serial INTEGER,width REAL,height REAL,qty REAL,price REAL,catalog_id INTEGER DEFAULT 0)",
            "INSERT INTO withdrawals(worker_id,amount,date,note) VALUES(4,25,'2026-01-02','x')",
            "INSERT INTO glass_orders(date,customer,paid) VALUES('2026-01-02','c',0)",
            "INSERT INTO glass_order_items(order_id,serial,width,height,qty,price) VALUES(1,1,200,150,2,50)");
        // The glass total is width/100 × height/100 × qty × price: 2 × 1.5 × 2 × 50 = 300.
        assertEquals(300,num("SELECT total_amount FROM glass_orders"),1e-9);
        // The copied withdrawal keeps its worker id and is typed with the withdrawal label.
        assertEquals("سحب",text("SELECT type FROM worker_ledger WHERE worker_id=4"));
        // workerWithdrawals reads the ledger, so the copied amount of 25 is counted.
        assertEquals(25,db.workerWithdrawals(4),1e-9);
        // This call only succeeds if the upgrade added the note column to the existing version-7
        // job_items table.
        db.addJobItem(1,1,"t",1,1,0,0,1,1,"متر","kept");
        assertEquals("kept",text("SELECT note FROM job_items"));
    }

    @Test public void customers(){
        // A second ensureCustomer call below reuses this name to show that existing rows are not
        // duplicated.
        long ali=db.addCustomer("Ali","711","Aden");
        db.updateCustomer(ali,"Ali","712","Aden");
        // The padded names are trimmed before matching, and blank or null names are skipped, so
        // only one new customer is added.
        db.ensureCustomer("  Ali ");db.ensureCustomer(" Omar ");db.ensureCustomer("  ");db.ensureCustomer(null);
        // An empty search term matches every row; ordering by id shows exactly two customers.
        assertEquals("Ali,Omar",column(db.search("customers",new String[]{"name"},"","id"),"name"));
        assertEquals("712",db.customerPhone("Ali"));
        // A customer created by ensureCustomer has an empty phone, and an unknown name also gives
        // an empty string rather than null.
        assertEquals("",db.customerPhone("Omar"));
        assertEquals("",db.customerPhone("Nobody"));
    }

    @Test public void jobsAndTheirItems(){
        // This shorter overload copies the job date into received_date and leaves delivery_date
        // empty.
        long job=db.addJob("Ali","t","d","2026-03-01","جديد",0,0,0,0,0,0,0);
        long other=db.addJob("Ali","t","d","2026-03-01","جديد","2026-03-05","2026-03-20",0,0,0,0,0,0,0);
        assertEquals("2026-03-01|",text("SELECT received_date||'|'||delivery_date FROM jobs WHERE id=?",job));
        assertEquals("2026-03-05|2026-03-20",text("SELECT received_date||'|'||delivery_date FROM jobs WHERE id=?",other));
        long window=db.addJobItem(job,1,"شباك",150,100,0,0,2,40,"متر","a");
        // The same type and dimensions on the same job merge into the first row and return its id:
        // qty 2+3 becomes 5, the notes are joined with " • ", and the first price of 40 is kept.
        assertEquals(window,db.addJobItem(job,2,"شباك",150,100,0,0,3,99,"متر","b"));
        assertEquals("5.0|a • b|40.0",text("SELECT qty||'|'||note||'|'||price FROM job_items WHERE id=?",window));
        long door=db.addJobItem(job,3,"باب",90,200,0,0,1,300,"باب","");
        // Items come back with the highest serial first; serial 2 was merged away and never
        // stored.
        assertEquals("3,1",column(db.jobItems(job),"serial"));
        // nextSerial is the highest stored serial plus one, 3+1=4, and a job with no items starts
        // at 1.
        assertEquals(4,db.nextSerial(job));
        assertEquals(1,db.nextSerial(other));
        assertEquals(2,db.jobItemCount(job));
        db.updateJobItem(door,3,"باب",90,200,0,0,4,250,"باب","x");
        assertEquals("4.0|250.0",text("SELECT qty||'|'||price FROM job_items WHERE id=?",door));
        db.deleteJobItem(window);
        assertEquals(1,db.jobItemCount(job));
        db.addJobReceipt(job,10,"2026-03-02","");db.addJobReceipt(other,10,"2026-03-02","");
        // Deleting a job removes its items and receipts but leaves the other job's receipt.
        assertEquals(1,db.deleteJob(job));
        assertEquals(0,db.jobItemCount(job));
        assertEquals(0,num("SELECT COUNT(*) FROM job_receipts WHERE job_id=?",job),0);
        assertEquals(1,db.count("job_receipts"));
    }

    @Test public void jobReceipts(){
        long job=db.addJob("Ali","t","d","2026-03-01","جديد",0,0,0,0,0,0,0);
        long first=db.addJobReceipt(job,100,"2026-03-01","");
        long second=db.addJobReceipt(job,50,"2026-03-02","");
        // Each receipt updates jobs.paid, so the two receipts give 100+50 = 150.
        assertEquals(150,num("SELECT paid FROM jobs"),1e-9);
        assertEquals(150,db.jobReceiptTotal(job),1e-9);
        // Receipts are listed newest id first.
        assertEquals(second+","+first,column(db.jobReceipts(job),"id"));
        db.deleteJobReceipt(first);
        assertEquals(50,num("SELECT paid FROM jobs"),1e-9);
        // An unknown receipt id deletes nothing, returns 0 and leaves paid unchanged.
        assertEquals(0,db.deleteJobReceipt(999));
        assertEquals(50,num("SELECT paid FROM jobs"),1e-9);
        // paid is forced out of step with the receipts to show that the next delete recomputes
        // paid from the remaining receipts; subtracting would give 20−50 = −30, while the test
        // expects 0.
        db.getWritableDatabase().execSQL("UPDATE jobs SET paid=20");
        db.deleteJobReceipt(second);
        assertEquals(0,num("SELECT paid FROM jobs"),1e-9);
        assertEquals(0,db.jobReceiptTotal(job),1e-9);
    }

    @Test public void workStatuses(){
        long added=db.addWorkStatus("معلق");
        // A new status is appended after the six seeded ones.
        assertEquals("جديد,قيد التنفيذ,جاهز,تم التسليم,مؤجل,ملغي,معلق",column(db.workStatuses(),"name"));
        // The seeds use sort orders 0 to 5, so the seventh status gets 6.
        assertEquals(6,num("SELECT sort_order FROM work_statuses WHERE id=?",added),0);
        // A duplicate name is refused with −1.
        assertEquals(-1,db.addWorkStatus("معلق"));
        db.updateWorkStatus(added,"موقوف");
        assertEquals("موقوف",text("SELECT name FROM work_statuses WHERE id=?",added));
        assertEquals(0,db.deleteWorkStatus(999));
        db.addJob("Ali","t","d","2026-03-01","موقوف",0,0,0,0,0,0,0);
        // A status still used by a job cannot be deleted and returns −1, while an unused seeded
        // status is removed and returns 1.
        assertEquals(-1,db.deleteWorkStatus(added));
        long ready=(long)num("SELECT id FROM work_statuses WHERE name='جاهز'");
        assertEquals(1,db.deleteWorkStatus(ready));
        assertEquals(6,db.count("work_statuses"));
    }

    @Test public void workers(){
        long w=db.addWorker("Ahmed","cutter","W1",90000,0);
        // addWorker fills in the monthly pay method, stores the wage as monthly_salary, and stamps
        // start_date with today in yyyy-MM-dd.
        assertEquals("راتب شهري|90000.0|"+new SimpleDateFormat("yyyy-MM-dd",Locale.US).format(new Date()),text("SELECT pay_method||'|'||monthly_salary||'|'||start_date FROM workers"));
        long out=db.addWorkerTransaction(w,"سحب",100,"2026-01-01","");
        db.addWorkerTransaction(w,"واصل",200,"2026-01-02","");
        long absent=db.addWorkerTransaction(w,"غياب",30,"2026-01-03","");
        // This row belongs to another worker id, so it must not show up in any of w's totals.
        db.addWorkerTransaction(w+1,"سحب",7,"2026-01-03","");
        db.updateWorkerTransaction(out,"سحب",150,"2026-01-01","");
        assertEquals(30,db.workerAbsence(w),1e-9);
        db.deleteWorkerTransaction(absent);
        // The ledger lists the newest date first, and the deleted absence entry is gone.
        assertEquals("200,150",column(db.workerLedger(w),"amount"));
        assertEquals(150,db.workerWithdrawals(w),1e-9);
        assertEquals(200,db.workerReceipts(w),1e-9);
        assertEquals(0,db.workerAbsence(w),1e-9);
        // addWithdrawal writes to the separate withdrawals table, so the ledger-based total below
        // stays at 150; the withdrawals cursor supplies worker_name by joining the worker row.
        db.addWithdrawal(w,20,"2026-01-04","n");
        assertEquals("Ahmed",column(db.withdrawals(w),"worker_name"));
        assertEquals(150,db.workerWithdrawals(w),1e-9);
    }

    @Test public void materialsAreStampedWithTheBaseCurrency(){
        db.addMaterial("pipe","2x4",3,"bar",12,"Sup",0);
        // With no currency setting the base currency is YER, and base_amount equals the entered
        // price of 12, not qty × price.
        assertEquals("YER|12.0",text("SELECT currency||'|'||base_amount FROM materials"));
    }

    @Test public void materialCatalog(){
        long id=db.addCatalog("Lock","big","piece",5,"Sup","إكسسوارات","");
        // A user catalog entry gets the code 1000+id, which continues the seeded 1001–1035 range.
        assertEquals(String.valueOf(1000+id),text("SELECT material_code FROM material_catalog WHERE id=?",id));
        db.updateCatalog(id,"Lock","big","piece",7,"Sup","إكسسوارات");
        assertEquals(7,num("SELECT price FROM material_catalog WHERE id=?",id),1e-9);
        Cursor c=db.catalog();c.moveToFirst();
        // Before any use, the first row is a seeded entry of the category the test reads here.
        assertEquals("ألمنيوم",c.getString(c.getColumnIndexOrThrow("category")));c.close();
        db.addMaterialOrderItem(db.addMaterialOrder("2026-01-01","Sup",0),id,"Lock","big",1,"piece",7);
        c=db.catalog();c.moveToFirst();
        // After one order uses the new entry, its usage count lifts it to the top of catalog().
        assertEquals(id,c.getLong(c.getColumnIndexOrThrow("id")));c.close();
        db.deleteCatalog(id);
        // ensurePermanentMaterials restores only deleted seeded entries, so removing a user entry
        // restores 0 and removing seeded id 1 restores 1.
        assertEquals(0,db.ensurePermanentMaterials());
        db.deleteCatalog(1);
        assertEquals(1,db.ensurePermanentMaterials());
        assertTrue(db.addMaterialCategory("دهان","علبة")>0);
        // A category name that already exists is refused with −1, leaving 7 seeded + 1 new = 8.
        assertEquals(-1,db.addMaterialCategory("دهان","علبة"));
        assertEquals(8,db.materialCategories().getCount());
        long red=db.addMaterialColor("أحمر");
        assertEquals(6,db.materialColors().getCount());
        db.deleteMaterialColor(red);
        assertEquals(5,db.materialColors().getCount());
    }

    @Test public void materialOrders(){
        // This overload also records a customer and a job id; the shorter update below resets them
        // to empty and 0.
        long order=db.addMaterialOrder("2026-01-01","Sup",100,"Ali",5);
        db.updateMaterialOrder(order,"2026-01-02","Sup2",120);
        assertEquals("Sup2||0",text("SELECT supplier||'|'||customer||'|'||job_id FROM material_orders"));
        long item=db.addMaterialOrderItem(order,3,"pipe","2x4",2,"bar",10);
        // The same catalog id and spec merge into one row: qty 2+3 becomes 5, and the newer price
        // of 12 replaces 10.
        assertEquals(item,db.addMaterialOrderItem(order,3,"pipe","2x4",3,"bar",12));
        assertEquals("5.0|12.0",text("SELECT qty||'|'||price FROM material_order_items WHERE id=?",item));
        // Each add raises usage_count, including the add that merged, so usage_count is 2.
        assertEquals(2,num("SELECT usage_count FROM material_catalog WHERE id=3"),0);
        db.updateMaterialOrderItem(item,3,"pipe","2x4",7,"bar",12);
        long other=db.addMaterialOrderItem(order,4,"pipe","4x4",1,"bar",9);
        // Order items are listed in insertion order.
        assertEquals("7,1",column(db.materialOrderItems(order),"qty"));
        db.deleteMaterialOrderItem(other);
        assertEquals(1,db.materialOrderItems(order).getCount());
        db.deleteMaterialOrderItems(order);
        assertEquals(0,db.materialOrderItems(order).getCount());
        db.addMaterialOrderItem(order,4,"pipe","4x4",1,"bar",9);
        // Deleting an order also deletes its items, so none are left in the table.
        assertEquals(1,db.deleteMaterialOrder(order));
        assertEquals(0,db.count("material_order_items"));
    }

    @Test public void glassOrders(){
        long order=db.addGlassOrder("2026-01-01","Ali",0);
        // The last argument is the catalog id; the merge rule compares it along with the
        // dimensions.
        long big=db.addGlassItem(order,1,200,150,2,50,28);
        // The same dimensions and catalog id merge: qty 2+1 becomes 3 and the price becomes 60; a
        // different catalog id makes a new row.
        assertEquals(big,db.addGlassItem(order,2,200,150,1,60,28));
        assertEquals(big+1,db.addGlassItem(order,2,200,150,1,60,29));
        db.deleteGlassItem(big+1);
        // With only serial 1 stored, the next serial is 2.
        assertEquals(2,db.nextGlassSerial(order));
        long small=db.addGlassItem(order,2,100,100,1,10);
        // 2 × 1.5 × 3 × 60 = 540 for the merged row plus 1 × 1 × 1 × 10 = 10 gives 550.
        assertEquals(550,db.recalcGlassOrderTotal(order),1e-9);
        db.updateGlassItem(small,100,100,2,10,0);
        // Doubling the small pane's qty adds 10, giving 560, and recalcGlassOrderTotal stores that
        // value in total_amount.
        assertEquals(560,db.recalcGlassOrderTotal(order),1e-9);
        assertEquals(560,num("SELECT total_amount FROM glass_orders"),1e-9);
        db.deleteGlassItem(small);
        assertEquals(String.valueOf(big),column(db.glassItems(order),"id"));
        db.updateGlassOrder(order,"2026-01-02","Omar",10);
        // updateGlassOrder replaces the customer and writes the fixed operation label.
        assertEquals("Omar|طلبية زجاج|0.0",text("SELECT customer||'|'||operation||'|'||total_amount FROM glass_orders"));
        db.deleteGlassItems(order);
        assertEquals(0,db.glassItems(order).getCount());
        db.addGlassItem(order,1,10,10,1,1);
        // Deleting a glass order also deletes its items.
        assertEquals(1,db.deleteGlassOrder(order));
        assertEquals(0,db.count("glass_order_items"));
    }

    @Test public void workTypesAndSuppliers(){
        long b=db.addWorkType("Beta","m",5,"","2026-01-01");
        db.addWorkType("alpha","m",6,"","2026-01-01");
        db.updateWorkType(b,"Gamma","m",8,"","2026-01-02");
        // Work types are sorted by name ignoring case, so lowercase "alpha" comes before "Gamma".
        assertEquals("alpha,Gamma",column(db.workTypes(),"name"));
        db.deleteWorkType(b);
        assertEquals("alpha",column(db.workTypes(),"name"));
        long s=db.addSupplier("Beta","1","","");
        db.addSupplier("alpha","2","","");
        // Suppliers use the same case-insensitive name order.
        assertEquals("alpha,Beta",column(db.suppliers(),"name"));
        db.updateSupplier(s,"Beta","3","","");
        assertEquals("3",text("SELECT phone FROM suppliers WHERE id=?",s));
        db.deleteSupplier(s);
        assertEquals("alpha",column(db.suppliers(),"name"));
    }

    @Test public void expensesAndSideExpenses(){
        long jan=db.addExpense("2026-01-01","rent","",100,"");
        long feb=db.addExpense("2026-02-01","power","",50,"");
        // Expenses are listed newest date first, and the totals add the current amounts: 120+50 =
        // 170.
        assertEquals(feb+","+jan,column(db.expenses(),"id"));
        db.updateExpense(jan,"2026-01-01","rent","",120,"");
        assertEquals(170,db.totalExpenses(),1e-9);
        db.deleteExpense(feb);
        assertEquals(120,db.totalExpenses(),1e-9);
        long side=db.addSideExpense("2026-01-01","tea","",5,"");
        long later=db.addSideExpense("2026-03-01","tea","",6,"");
        // Side expenses follow the same order, and their total is 8+6 = 14.
        assertEquals(later+","+side,column(db.sideExpenses(),"id"));
        db.updateSideExpense(side,"2026-01-01","tea","",8,"");
        assertEquals(14,db.totalSideExpenses(),1e-9);
        db.deleteSideExpense(later);
        assertEquals(8,db.totalSideExpenses(),1e-9);
    }

    @Test public void debts(){
        long first=db.addDebt("Ali","له",100,"2026-01-01","");
        long second=db.addDebt("Ali","له",50,"2026-01-02","");
        db.addDebt("Ali","عليه",9,"2026-01-02","");
        db.updateDebt(second,"Ali","له",70,"2026-01-03","");
        // debtSum adds only the rows that match both name and direction: 100+70 = 170; the 9 in
        // the other direction is ignored.
        assertEquals(170,db.debtSum("Ali","له"),1e-9);
        assertEquals(0,db.debtSum("Nobody","له"),1e-9);
        assertEquals(0,db.debtSum("Ali","other"),1e-9);
        db.deleteDebt(first);
        assertEquals(70,db.debtSum("Ali","له"),1e-9);
        // The list starts with the newest date, which is the updated second debt.
        assertEquals(String.valueOf(second),column(db.debts(),"id").split(",")[0]);
    }

    @Test public void settings(){
        // shop_name is seeded, so its stored value wins over the fallback "x".
        assertEquals("ورشة الألمنيوم",db.setting("shop_name","x"));
        db.setSetting("shop_name","My shop");
        assertEquals("My shop",db.setting("shop_name","x"));
        // A null value is stored so that setting falls back to the caller's default.
        db.setSetting("designer",null);
        assertEquals("none",db.setting("designer","none"));
    }

    @Test public void gallery(){
        long g=db.addGallery("door","content://a","2026-01-01");
        assertEquals(1,db.count("gallery"));
        db.deleteGallery(g);
        assertEquals(0,db.count("gallery"));
    }

    @Test public void currencyStamping(){
        // The base currency and rates are read from these two shared-preference files when a row
        // is written.
        ctx.getSharedPreferences("currency_config",Context.MODE_PRIVATE).edit().putString("base_currency","SAR").commit();
        ctx.getSharedPreferences("currency_rates",Context.MODE_PRIVATE).edit().putFloat("rate_SAR_to_SAR",2.5f).commit();
        long e=db.addExpense("2026-01-01","rent","",100,"");
        // The rate of 2.5 is saved as currency_snapshot, and base_amount = 100 × 2.5 = 250.
        assertEquals("SAR|2.5|250.0",text("SELECT currency||'|'||currency_snapshot||'|'||base_amount FROM expenses"));
        db.addDebt("Ali","له",1,"2026-01-01","");
        assertEquals("SAR",text("SELECT currency FROM debt_ledger"));
        // setCurrency overrides the stamped currency of one row in the named table.
        db.setCurrency("expenses",e,"USD");
        assertEquals("USD",text("SELECT currency FROM expenses"));
    }

    @Test public void searchAndTotals(){
        db.addCustomer("Ali","711","");
        db.addCustomer("Omar","733","");
        String[] cols={"name","phone"};
        // A blank term after trimming matches every row.
        assertEquals(2,db.search("customers",cols," ",null).getCount());
        // The term is trimmed and matched as a substring of any listed column, here the phone.
        assertEquals("Omar",column(db.search("customers",cols," 73 ",null),"name"));
        assertEquals("Ali",column(db.search("customers",cols,"li",null),"name"));
        // all() lists the newest row first.
        assertEquals("Omar,Ali",column(db.all("customers"),"name"));
        assertEquals(2,db.count("customers"));
        db.addJob("Ali","t","d","2026-03-01","جديد",0,0,0,0,0,0,30);
        db.addJob("Ali","t","d","2026-03-01","جديد",0,0,0,0,0,0,12);
        // The last addJob argument is stored as paid, so the sum is 30+12 = 42; summing an empty
        // table gives 0, not null.
        assertEquals(42,db.sum("jobs","paid"),1e-9);
        assertEquals(0,db.sum("gallery","id"),1e-9);
    }

    @Test public void everyOpenRestoresTheRules(){
        // Each change below breaks a rule that opening the database is expected to restore.
        db.getWritableDatabase().execSQL("UPDATE material_catalog SET unit='مرد' WHERE id=1");
        db.setSetting("owner_name","Real");db.setSetting("phone1","700000001");
        db.deleteCatalog(2);
        db.deleteWorkStatus((long)num("SELECT id FROM work_statuses WHERE name='مؤجل'"));
        reopen();
        // On open, the seeded catalog unit is written back, owner_name and phone1 are cleared to
        // empty, and the deleted seed entry and status are re-added.
        assertEquals("قضيب",text("SELECT unit FROM material_catalog WHERE id=1"));
        assertEquals("|",db.setting("owner_name","?")+"|"+db.setting("phone1","?"));
        assertEquals(35,db.count("material_catalog"));
        assertEquals(1,num("SELECT COUNT(*) FROM work_statuses WHERE name='مؤجل'"),0);
    }
}
