/*
 * Wraps the workshop's SQLite database in a single SQLiteOpenHelper. It builds and migrates the
 * schema and provides the read and write calls for jobs and their items, receipts, workers and
 * their ledger, debts, customers, material and glass orders, the material catalog, expenses and
 * settings. Schema work runs on three paths: onCreate for a new file, onUpgrade keyed on the old
 * version, and onOpen on every open. onOpen re-applies CREATE IF NOT EXISTS, guarded ALTER TABLE
 * and ignore-on-conflict seeds, so older installs pick up tables and columns added later. Most
 * writes pass their ContentValues through stampCurrency, which tags the row with the base currency
 * kept in SharedPreferences. Methods that return a Cursor leave closing it to the caller, while
 * the scalar helpers close their own.
 */
package com.zenleria.aluminumworkshops.new2026;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DB extends SQLiteOpenHelper{
    /**
     * Application context, kept so baseCurrency and stampCurrency can reach SharedPreferences for
     * the life of the helper.
     */
    Context ctx;
    /**
     * Version 36 is the value onUpgrade compares against. Moving it up runs onUpgrade with the
     * stored version as o, and every o<N block whose N exceeds that stored version runs.
     */
    public DB(Context c){super(c,"aluminum_workshops_pro2026.db",null,36);ctx=c.getApplicationContext();}

    /**
     * Runs on every open, after onCreate or onUpgrade when those fire. Each step is wrapped on its
     * own, so a duplicate-column or missing-table error skips only that step and the rest still
     * run.
     */
    @Override public void onOpen(SQLiteDatabase db){
        super.onOpen(db);
        try{ensureWorkerSchema(db);}catch(Exception ignored){}
        try{createNewTables(db);}catch(Exception ignored){}
        try{db.execSQL("ALTER TABLE material_catalog ADD COLUMN color TEXT DEFAULT ''");}catch(Exception ignored){}
        try{db.execSQL("ALTER TABLE material_catalog ADD COLUMN sort_order INTEGER DEFAULT 0");}catch(Exception ignored){}
        try{db.execSQL("ALTER TABLE material_catalog ADD COLUMN material_code TEXT DEFAULT ''");}catch(Exception ignored){}
        try{db.execSQL("ALTER TABLE material_catalog ADD COLUMN usage_count INTEGER DEFAULT 0");}catch(Exception ignored){}
        try{db.execSQL("ALTER TABLE glass_order_items ADD COLUMN catalog_id2 INTEGER DEFAULT 0");}catch(Exception ignored){}
        try{db.execSQL("UPDATE material_catalog SET material_code=CAST(1000+id AS TEXT) WHERE material_code IS NULL OR TRIM(material_code)=''");}catch(Exception ignored){}
        try{db.execSQL("ALTER TABLE material_categories ADD COLUMN sort_order INTEGER DEFAULT 0");}catch(Exception ignored){}
        try{seedPermanentMaterials(db);}catch(Exception ignored){}
        // Runs after the permanent materials are seeded, so the distinct catalog colors it copies
        // into material_colors include the seeded ones.
        try{seedMaterialColors(db);}catch(Exception ignored){}
        try{db.execSQL("ALTER TABLE material_order_items ADD COLUMN color TEXT DEFAULT ''");}catch(Exception ignored){}
        try{db.execSQL("ALTER TABLE glass_order_items ADD COLUMN color TEXT DEFAULT ''");}catch(Exception ignored){}
        try{createPlusTables(db);}catch(Exception ignored){}
        try{ensureJobScheduleSchema(db);}catch(Exception ignored){}
        // Adds currency, currency_snapshot and base_amount columns. onCreate never calls this, so
        // a fresh database gets these columns only through this open-time step.
        try{addCurrencyColumns(db);}catch(Exception ignored){}
        try{createCurrencyTables(db);}catch(Exception ignored){}
        // Created here as well as in createNewTables, so the ledger exists even if an earlier step
        // in the chain threw before reaching it.
        try{db.execSQL("CREATE TABLE IF NOT EXISTS worker_ledger(id INTEGER PRIMARY KEY AUTOINCREMENT,worker_id INTEGER,type TEXT,amount REAL,date TEXT,note TEXT)");}catch(Exception ignored){}
        try{db.execSQL("CREATE TABLE IF NOT EXISTS debt_ledger(id INTEGER PRIMARY KEY AUTOINCREMENT,customer TEXT,type TEXT,amount REAL,date TEXT,note TEXT,currency TEXT DEFAULT 'YER')");}catch(Exception ignored){}
        // Blanks owner_name, phone1 and phone2 in the single settings row when any one of them
        // still equals the literal values in the WHERE clause. Rows holding other values are left
        // alone.
        try{db.execSQL("UPDATE app_settings SET owner_name='',phone1='',phone2='' WHERE owner_name='مالك تجريبي' OR phone1='700000001' OR phone2='700000002'");}catch(Exception ignored){}
        // Sets the unit of the category named in the WHERE clause to the same unit literal that
        // seedDefaultMaterialCategories gives it. The next line moves catalog rows in that
        // category off their older unit text.
        try{db.execSQL("UPDATE material_categories SET unit='قضيب' WHERE name='ألمنيوم'");}catch(Exception ignored){}
        try{db.execSQL("UPDATE material_catalog SET unit='قضيب' WHERE category='ألمنيوم' AND unit='مرد'");}catch(Exception ignored){}
    }
    /**
     * Brings the workers table to its full column set. Each ALTER is wrapped on its own, so a
     * column that already exists throws only for that column and the others are still added.
     */
    void ensureWorkerSchema(SQLiteDatabase db){
        try{db.execSQL("CREATE TABLE IF NOT EXISTS workers(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,work TEXT,wage REAL,paid REAL)");}catch(Exception ignored){}
        try{db.execSQL("ALTER TABLE workers ADD COLUMN start_date TEXT DEFAULT ''");}catch(Exception ignored){}
        try{db.execSQL("ALTER TABLE workers ADD COLUMN pay_method TEXT DEFAULT 'مقطوعة'");}catch(Exception ignored){}
        try{db.execSQL("ALTER TABLE workers ADD COLUMN monthly_salary REAL DEFAULT 0");}catch(Exception ignored){}
        try{db.execSQL("ALTER TABLE workers ADD COLUMN work_days REAL DEFAULT 30");}catch(Exception ignored){}
        try{db.execSQL("ALTER TABLE workers ADD COLUMN worker_no TEXT DEFAULT ''");}catch(Exception ignored){}
        try{db.execSQL("ALTER TABLE workers ADD COLUMN phone TEXT DEFAULT ''");}catch(Exception ignored){}
    }
    /**
     * Neither statement is guarded here, so an error propagates. onOpen, onCreate and onUpgrade
     * each call this inside a try.
     */
    void createCurrencyTables(SQLiteDatabase db){
        db.execSQL("CREATE TABLE IF NOT EXISTS currencies(code TEXT PRIMARY KEY,name TEXT,flag TEXT,enabled INTEGER DEFAULT 1)");
        db.execSQL("CREATE TABLE IF NOT EXISTS currency_rates(code TEXT PRIMARY KEY,rate_to_base REAL DEFAULT 1,updated_at TEXT)");
        // Each entry is code, display name and flag. The code is the primary key of both currency
        // tables.
        String[][] c={{"YER","ريال يمني","🇾🇪"},{"SAR","ريال سعودي","🇸🇦"},{"USD","دولار أمريكي","🇺🇸"},{"AED","درهم إماراتي","🇦🇪"},{"OMR","ريال عماني","🇴🇲"},{"QAR","ريال قطري","🇶🇦"},{"KWD","دينار كويتي","🇰🇼"},{"BHD","دينار بحريني","🇧🇭"},{"EGP","جنيه مصري","🇪🇬"},{"JOD","دينار أردني","🇯🇴"},{"GBP","جنيه إسترليني","🇬🇧"},{"EUR","يورو","🇪🇺"},{"CHF","فرنك سويسري","🇨🇭"},{"CAD","دولار كندي","🇨🇦"},{"AUD","دولار أسترالي","🇦🇺"},{"JPY","ين ياباني","🇯🇵"},{"CNY","يوان صيني","🇨🇳"},{"TRY","ليرة تركية","🇹🇷"}};
        // Enables only three of the codes, YER, SAR and USD. CONFLICT_IGNORE keeps rows that
        // already exist untouched, so a later change to enabled survives every reopen.
        for(String[] x:c){ContentValues v=new ContentValues();v.put("code",x[0]);v.put("name",x[1]);v.put("flag",x[2]);v.put("enabled",x[0].equals("YER")||x[0].equals("SAR")||x[0].equals("USD")?1:0);db.insertWithOnConflict("currencies",null,v,SQLiteDatabase.CONFLICT_IGNORE);} }
    /**
     * Read fresh on each call, so a change to base_currency in the currency_config preferences
     * applies to the next row written. It falls back to YER when the key is unset.
     */
    String baseCurrency(){return ctx.getSharedPreferences("currency_config",Context.MODE_PRIVATE).getString("base_currency","YER");}
    void stampCurrency(ContentValues v){ v.put("currency",baseCurrency()); }
    /**
     * Fills currency, currency_snapshot and base_amount, so the target table must have all three;
     * addCurrencyColumns adds them to the fourteen tables in its list. The rate is read under the
     * key "rate_<base>_to_<base>" and defaults to 1. With a rate of 1 and an amount of 500,
     * base_amount is 500.
     */
    void stampCurrency(ContentValues v,double amount){
        String c=baseCurrency(); v.put("currency",c); double r=1;
        // getFloat throws when the key was stored under another type. The catch keeps r at 1 in
        // that case.
        try{r=ctx.getSharedPreferences("currency_rates",Context.MODE_PRIVATE).getFloat("rate_"+c+"_to_"+c,1f);}catch(Exception ignored){}
        v.put("currency_snapshot",r); v.put("base_amount",amount*r);
    }
    void addCurrencyColumns(SQLiteDatabase db){
        // Each entry is "table|column definition". split uses a regex, so the pipe is escaped, and
        // the limit of 2 keeps any later text in the definition intact.
        String[] list={"jobs|currency TEXT DEFAULT 'YER'","job_items|currency TEXT DEFAULT 'YER'","workers|currency TEXT DEFAULT 'YER'","worker_ledger|currency TEXT DEFAULT 'YER'","job_receipts|currency TEXT DEFAULT 'YER'","expenses|currency TEXT DEFAULT 'YER'","side_expenses|currency TEXT DEFAULT 'YER'","work_types|currency TEXT DEFAULT 'YER'","material_orders|currency TEXT DEFAULT 'YER'","material_order_items|currency TEXT DEFAULT 'YER'","glass_orders|currency TEXT DEFAULT 'YER'","glass_order_items|currency TEXT DEFAULT 'YER'","materials|currency TEXT DEFAULT 'YER'","material_catalog|currency TEXT DEFAULT 'YER'"};
        // Each ALTER is wrapped, so a table that does not exist yet or a column that is already
        // present is skipped without stopping the loop.
        for(String x:list){String[] p=x.split("\\|",2);try{db.execSQL("ALTER TABLE "+p[0]+" ADD COLUMN "+p[1]);}catch(Exception ignored){}}
        // Uses the same fourteen tables as the list above. debt_ledger is not among them and only
        // ever gets a currency column, which is why addDebt uses the one-argument style of
        // stamping.
        for(String t:new String[]{"jobs","job_items","workers","worker_ledger","job_receipts","expenses","side_expenses","work_types","material_orders","material_order_items","glass_orders","glass_order_items","materials","material_catalog"}){
            try{db.execSQL("ALTER TABLE "+t+" ADD COLUMN currency_snapshot REAL DEFAULT 1");}catch(Exception ignored){}
            try{db.execSQL("ALTER TABLE "+t+" ADD COLUMN base_amount REAL DEFAULT 0");}catch(Exception ignored){}
        }
    }

    /**
     * Only runs when the database file is first created. It builds the base tables, then the
     * shared helpers, then seeds the permanent catalog rows. Currency columns, debt_ledger and the
     * open-time backfills come from onOpen, which runs right after.
     */
    @Override public void onCreate(SQLiteDatabase db){db.execSQL("CREATE TABLE customers(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,phone TEXT,address TEXT)");db.execSQL("CREATE TABLE jobs(id INTEGER PRIMARY KEY AUTOINCREMENT,customer TEXT,type TEXT,description TEXT,date TEXT,status TEXT,width REAL,height REAL,side_right REAL,side_left REAL,qty REAL,price REAL,paid REAL)");db.execSQL("CREATE TABLE materials(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,spec TEXT,qty REAL,unit TEXT,price REAL,supplier TEXT,paid REAL)");db.execSQL("CREATE TABLE workers(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,work TEXT,wage REAL,paid REAL,worker_no TEXT DEFAULT '',phone TEXT DEFAULT '',pay_method TEXT DEFAULT 'مقطوعة',monthly_salary REAL DEFAULT 0,work_days REAL DEFAULT 30,start_date TEXT DEFAULT '')");db.execSQL("CREATE TABLE withdrawals(id INTEGER PRIMARY KEY AUTOINCREMENT,worker_id INTEGER,amount REAL,date TEXT,note TEXT)");db.execSQL("CREATE TABLE gallery(id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,uri TEXT,date TEXT)");db.execSQL("CREATE TABLE job_items(id INTEGER PRIMARY KEY AUTOINCREMENT,job_id INTEGER,serial INTEGER,type TEXT,width REAL,height REAL,side_right REAL,side_left REAL,qty REAL,price REAL,price_mode TEXT,note TEXT)");createNewTables(db);createPlusTables(db);ensureJobScheduleSchema(db);try{createCurrencyTables(db);}catch(Exception ignored){}seedPermanentMaterials(db);}
    /**
     * Adds received and delivery dates to jobs and seeds the default status list. The CREATE TABLE
     * is unguarded, so callers wrap this method.
     */
    void ensureJobScheduleSchema(SQLiteDatabase db){
        try{db.execSQL("ALTER TABLE jobs ADD COLUMN received_date TEXT DEFAULT ''");}catch(Exception ignored){}
        try{db.execSQL("ALTER TABLE jobs ADD COLUMN delivery_date TEXT DEFAULT ''");}catch(Exception ignored){}
        db.execSQL("CREATE TABLE IF NOT EXISTS work_statuses(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT UNIQUE,sort_order INTEGER DEFAULT 0,active INTEGER DEFAULT 1)");
        String[] defaults={"جديد","قيد التنفيذ","جاهز","تم التسليم","مؤجل","ملغي"};
        // sort_order takes the array index, 0 to 5, so the defaults list in this order. UNIQUE on
        // name plus CONFLICT_IGNORE means a status that already exists, even one the user renamed
        // to the same text, is not duplicated.
        for(int i=0;i<defaults.length;i++){try{ContentValues v=new ContentValues();v.put("name",defaults[i]);v.put("sort_order",i);v.put("active",1);db.insertWithOnConflict("work_statuses",null,v,SQLiteDatabase.CONFLICT_IGNORE);}catch(Exception ignored){}}
    }
    void createPlusTables(SQLiteDatabase db){
        db.execSQL("CREATE TABLE IF NOT EXISTS work_types(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,unit TEXT,price_per_meter REAL,notes TEXT,updated_at TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS suppliers(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,phone TEXT,address TEXT,notes TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS expenses(id INTEGER PRIMARY KEY AUTOINCREMENT,date TEXT,category TEXT,description TEXT,amount REAL,note TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS side_expenses(id INTEGER PRIMARY KEY AUTOINCREMENT,date TEXT,category TEXT,description TEXT,amount REAL,note TEXT)");
        // CHECK(id=1) limits app_settings to a single row. setting and setSetting always address
        // id 1.
        db.execSQL("CREATE TABLE IF NOT EXISTS app_settings(id INTEGER PRIMARY KEY CHECK(id=1),shop_name TEXT,owner_name TEXT,phone1 TEXT,phone2 TEXT,designer TEXT,alerts_enabled INTEGER DEFAULT 1,alert_time TEXT DEFAULT '09:00')");
        // The default settings row is inserted only when the table is empty, so values the user
        // saved are never overwritten on later calls.
        Cursor c=db.rawQuery("SELECT COUNT(*) FROM app_settings",null); c.moveToFirst();
        if(c.getInt(0)==0){ContentValues v=new ContentValues();v.put("id",1);v.put("shop_name","ورشة الألمنيوم");v.put("owner_name","");v.put("phone1","");v.put("phone2","");v.put("designer","م / مصمم تجريبي 700000003");v.put("alerts_enabled",1);v.put("alert_time","09:00");db.insert("app_settings",null,v);}c.close();
    }
    /**
     * Called from onCreate, onOpen, onUpgrade and ensurePermanentMaterials, so every statement is
     * IF NOT EXISTS or ignore-on-conflict and can repeat safely.
     */
    void createNewTables(SQLiteDatabase db){
        db.execSQL("CREATE TABLE IF NOT EXISTS material_catalog(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,spec TEXT,unit TEXT,price REAL,supplier TEXT,category TEXT,color TEXT,sort_order INTEGER DEFAULT 0,material_code TEXT DEFAULT '',usage_count INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS material_categories(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT UNIQUE,unit TEXT,sort_order INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS material_colors(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT UNIQUE,sort_order INTEGER DEFAULT 0)");
        // Placed after material_catalog is created, because seedMaterialColors also copies
        // distinct colors out of the catalog.
        seedMaterialColors(db);
        db.execSQL("CREATE TABLE IF NOT EXISTS material_orders(id INTEGER PRIMARY KEY AUTOINCREMENT,date TEXT,supplier TEXT,paid REAL,customer TEXT DEFAULT '',job_id INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS material_order_items(id INTEGER PRIMARY KEY AUTOINCREMENT,order_id INTEGER,catalog_id INTEGER,name TEXT,spec TEXT,qty REAL,unit TEXT,price REAL,color TEXT)");
        seedDefaultMaterialCategories(db);
        db.execSQL("CREATE TABLE IF NOT EXISTS glass_orders(id INTEGER PRIMARY KEY AUTOINCREMENT,date TEXT,customer TEXT,paid REAL,operation TEXT DEFAULT 'طلبية زجاج',total_amount REAL DEFAULT 0,job_id INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS glass_order_items(id INTEGER PRIMARY KEY AUTOINCREMENT,order_id INTEGER,serial INTEGER,width REAL,height REAL,qty REAL,price REAL,catalog_id INTEGER DEFAULT 0,color TEXT,catalog_id2 INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS worker_ledger(id INTEGER PRIMARY KEY AUTOINCREMENT,worker_id INTEGER,type TEXT,amount REAL,date TEXT,note TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS job_receipts(id INTEGER PRIMARY KEY AUTOINCREMENT,job_id INTEGER,amount REAL,date TEXT,note TEXT)");
    }

    /**
     * o is the stored version and n is not read. Blocks are guarded only by o and run in the order
     * written, so one upgrade can run many of them. The try wrappers let steps whose tables or
     * columns already exist pass silently.
     */
    @Override public void onUpgrade(SQLiteDatabase db,int o,int n){
        // Adds material_code and usage_count, then backfills codes as 1000 plus id, the same rule
        // used by onOpen and addCatalog.
        if(o<34){try{db.execSQL("ALTER TABLE material_catalog ADD COLUMN material_code TEXT DEFAULT ''");}catch(Exception ignored){}try{db.execSQL("ALTER TABLE material_catalog ADD COLUMN usage_count INTEGER DEFAULT 0");}catch(Exception ignored){}try{db.execSQL("ALTER TABLE glass_order_items ADD COLUMN catalog_id2 INTEGER DEFAULT 0");}catch(Exception ignored){}try{db.execSQL("UPDATE material_catalog SET material_code=CAST(1000+id AS TEXT) WHERE material_code IS NULL OR TRIM(material_code)=''");}catch(Exception ignored){}}
        if(o<33){try{db.execSQL("CREATE TABLE IF NOT EXISTS debt_ledger(id INTEGER PRIMARY KEY AUTOINCREMENT,customer TEXT,type TEXT,amount REAL,date TEXT,note TEXT,currency TEXT DEFAULT 'YER')");}catch(Exception ignored){}}
        // Currency columns and tables are added together. If either throws, the rest of this block
        // is skipped, and onOpen repeats both calls anyway.
        if(o<28){try{addCurrencyColumns(db);createCurrencyTables(db);}catch(Exception ignored){}}
        try{db.execSQL("UPDATE app_settings SET owner_name='',phone1='',phone2='' WHERE owner_name='مالك تجريبي' OR phone1='700000001' OR phone2='700000002'");}catch(Exception ignored){}
        if(o<26){try{db.execSQL("CREATE TABLE IF NOT EXISTS job_receipts(id INTEGER PRIMARY KEY AUTOINCREMENT,job_id INTEGER,amount REAL,date TEXT,note TEXT)");}catch(Exception ignored){}}
        if(o<24){ensureWorkerSchema(db);try{db.execSQL("CREATE TABLE IF NOT EXISTS worker_ledger(id INTEGER PRIMARY KEY AUTOINCREMENT,worker_id INTEGER,type TEXT,amount REAL,date TEXT,note TEXT)");}catch(Exception ignored){}}
        if(o<25){try{createNewTables(db);}catch(Exception ignored){}try{createPlusTables(db);}catch(Exception ignored){}try{ensureWorkerSchema(db);}catch(Exception ignored){}}
        if(o<2){db.execSQL("CREATE TABLE withdrawals(id INTEGER PRIMARY KEY AUTOINCREMENT,worker_id INTEGER,amount REAL,date TEXT,note TEXT)");db.execSQL("CREATE TABLE gallery(id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,uri TEXT,date TEXT)");}
        if(o<3){db.execSQL("ALTER TABLE jobs ADD COLUMN side_right REAL DEFAULT 0");db.execSQL("ALTER TABLE jobs ADD COLUMN side_left REAL DEFAULT 0");}
        // Creates job_items and copies each job's own dimensions into one item with serial 1.
        // price_mode becomes the first literal when the job type contains it, and the second
        // otherwise.
        if(o<4){db.execSQL("CREATE TABLE job_items(id INTEGER PRIMARY KEY AUTOINCREMENT,job_id INTEGER,serial INTEGER,type TEXT,width REAL,height REAL,side_right REAL,side_left REAL,qty REAL,price REAL,price_mode TEXT)");Cursor cur=db.rawQuery("SELECT id,type,width,height,side_right,side_left,qty,price FROM jobs",null);while(cur.moveToNext()){ContentValues v=new ContentValues();v.put("job_id",cur.getLong(0));v.put("serial",1);v.put("type",cur.getString(1));v.put("width",cur.getDouble(2));v.put("height",cur.getDouble(3));v.put("side_right",cur.getDouble(4));v.put("side_left",cur.getDouble(5));v.put("qty",cur.getDouble(6));v.put("price",cur.getDouble(7));v.put("price_mode",cur.getString(1)!=null&&cur.getString(1).contains("باب")?"باب":"متر");db.insert("job_items",null,v);}cur.close();}
        // Copies every withdrawals row into worker_ledger under the type literal that
        // workerWithdrawals sums later, so old withdrawals count in the ledger totals.
        if(o<6){createNewTables(db);}if(o<7){try{db.execSQL("ALTER TABLE glass_order_items ADD COLUMN catalog_id INTEGER DEFAULT 0");}catch(Exception ignored){}}if(o<8){db.execSQL("CREATE TABLE IF NOT EXISTS worker_ledger(id INTEGER PRIMARY KEY AUTOINCREMENT,worker_id INTEGER,type TEXT,amount REAL,date TEXT,note TEXT)");Cursor cur=db.rawQuery("SELECT worker_id,amount,date,note FROM withdrawals",null);while(cur.moveToNext()){ContentValues v=new ContentValues();v.put("worker_id",cur.getLong(0));v.put("type","سحب");v.put("amount",cur.getDouble(1));v.put("date",cur.getString(2));v.put("note",cur.getString(3));db.insert("worker_ledger",null,v);}cur.close();}
        if(o<10){try{db.execSQL("ALTER TABLE job_items ADD COLUMN note TEXT DEFAULT ''");}catch(Exception ignored){}}
        if(o<11){createPlusTables(db);}
        if(o<12){try{db.execSQL("ALTER TABLE jobs ADD COLUMN worker_id INTEGER DEFAULT 0");}catch(Exception ignored){}}
        if(o<13){try{db.execSQL("ALTER TABLE workers ADD COLUMN phone TEXT DEFAULT ''");}catch(Exception ignored){}try{db.execSQL("ALTER TABLE workers ADD COLUMN pay_method TEXT DEFAULT 'مقطوعة'");}catch(Exception ignored){}try{db.execSQL("ALTER TABLE workers ADD COLUMN monthly_salary REAL DEFAULT 0");}catch(Exception ignored){}try{db.execSQL("ALTER TABLE workers ADD COLUMN work_days REAL DEFAULT 30");}catch(Exception ignored){}}
        if(o<17){try{db.execSQL("CREATE TABLE IF NOT EXISTS side_expenses(id INTEGER PRIMARY KEY AUTOINCREMENT,date TEXT,category TEXT,description TEXT,amount REAL,note TEXT)");}catch(Exception ignored){}}
        if(o<18){try{db.execSQL("ALTER TABLE glass_orders ADD COLUMN job_id INTEGER DEFAULT 0");}catch(Exception ignored){}}
        if(o<19){try{db.execSQL("CREATE TABLE IF NOT EXISTS material_categories(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT UNIQUE,unit TEXT,sort_order INTEGER DEFAULT 0)");db.execSQL("CREATE TABLE IF NOT EXISTS material_colors(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT UNIQUE,sort_order INTEGER DEFAULT 0)");seedMaterialColors(db);}catch(Exception ignored){}seedDefaultMaterialCategories(db);}
        if(o<20){try{db.execSQL("ALTER TABLE workers ADD COLUMN worker_no TEXT DEFAULT ''");}catch(Exception ignored){}}
        if(o<22){try{db.execSQL("ALTER TABLE workers ADD COLUMN start_date TEXT DEFAULT ''");}catch(Exception ignored){}}
        // Convert stored line totals into unit prices based on each item's price mode
        if(o<21){Cursor cur=db.rawQuery("SELECT id,width,height,qty,price,price_mode FROM job_items",null);while(cur.moveToNext()){long id=cur.getLong(0);double w=cur.getDouble(1);double h=cur.getDouble(2);double q=cur.getDouble(3);double p=cur.getDouble(4);String m=cur.getString(5);double units=q;if(m!=null&&m.contains("مربع"))units=w*h/10000.0*q;else if(m!=null&&(m.contains("طولي")||m.equals("متر")))units=h/100.0*q;if(units>0)p=p/units;ContentValues v=new ContentValues();v.put("price",p);db.update("job_items",v,"id=?",new String[]{String.valueOf(id)});}cur.close();}
        if(o<15){try{db.execSQL("ALTER TABLE material_orders ADD COLUMN customer TEXT DEFAULT ''");}catch(Exception ignored){}try{db.execSQL("ALTER TABLE material_orders ADD COLUMN job_id INTEGER DEFAULT 0");}catch(Exception ignored){}}
        // Re-runs the status schema and seeds for anything older than the current version. It is
        // repeat-safe through IF NOT EXISTS and CONFLICT_IGNORE.
        if(o<36){try{ensureJobScheduleSchema(db);}catch(Exception ignored){}}
        // Fills total_amount for each glass order as the sum of width*height/10000*qty*price over
        // its items. For example, 100 by 200 with qty 3 at 50 gives 2*3*50 = 300. This is the same
        // formula recalcGlassOrderTotal uses.
        if(o<9){try{db.execSQL("ALTER TABLE glass_orders ADD COLUMN operation TEXT DEFAULT 'طلبية زجاج'");}catch(Exception ignored){}try{db.execSQL("ALTER TABLE glass_orders ADD COLUMN total_amount REAL DEFAULT 0");}catch(Exception ignored){}try{Cursor ord=db.rawQuery("SELECT id FROM glass_orders",null);while(ord.moveToNext()){long id=ord.getLong(0);Cursor it=db.rawQuery("SELECT width,height,qty,price FROM glass_order_items WHERE order_id=?",new String[]{String.valueOf(id)});double total=0;while(it.moveToNext())total+=it.getDouble(0)*it.getDouble(1)/10000.0*it.getDouble(2)*it.getDouble(3);it.close();ContentValues v=new ContentValues();v.put("total_amount",total);db.update("glass_orders",v,"id=?",new String[]{String.valueOf(id)});}ord.close();}catch(Exception ignored){}}}
    /**
     * Seven default categories, each with its unit, with sort_order running 0 to 6 in array order.
     * The UNIQUE name plus CONFLICT_IGNORE leaves existing categories and their units as they are.
     */
    void seedDefaultMaterialCategories(SQLiteDatabase db){
        String[][] rows={{"ألمنيوم","قضيب"},{"زجاج","متر²"},{"فايبر","قطعة"},{"إكسسوارات","قطعة"},{"براغي","كرتون"},{"ربل","لفة"},{"مواد أخرى","قطعة"}};
        int i=0; for(String[] r:rows){ContentValues c=new ContentValues();c.put("name",r[0]);c.put("unit",r[1]);c.put("sort_order",i++);db.insertWithOnConflict("material_categories",null,c,SQLiteDatabase.CONFLICT_IGNORE);} }

    void seedPermanentMaterials(SQLiteDatabase db){
        // Each row is name, spec, unit, category and color. An empty color marks an item without
        // color variants.
        String[][] rows={
            {"تيوب مرد","2×4","قضيب","ألمنيوم","سلفر"},
            {"تيوب مرد","2×4","قضيب","ألمنيوم","أصفر"},
            {"تيوب مرد","2×4","قضيب","ألمنيوم","أسود"},
            {"تيوب مرد","2×4","قضيب","ألمنيوم","خشابي"},
            {"تيوب مرد","2×4","قضيب","ألمنيوم","حليبي"},
            {"تيوب مرد","4×4","قضيب","ألمنيوم","سلفر"},
            {"تيوب مرد","4×4","قضيب","ألمنيوم","أصفر"},
            {"تيوب مرد","4×4","قضيب","ألمنيوم","أسود"},
            {"تيوب مرد","4×4","قضيب","ألمنيوم","خشابي"},
            {"تيوب مرد","4×4","قضيب","ألمنيوم","حليبي"},
            {"تيوب مرد","4×8","قضيب","ألمنيوم","سلفر"},
            {"تيوب مرد","4×8","قضيب","ألمنيوم","أصفر"},
            {"تيوب مرد","4×8","قضيب","ألمنيوم","أسود"},
            {"تيوب مرد","4×8","قضيب","ألمنيوم","خشابي"},
            {"تيوب مرد","4×8","قضيب","ألمنيوم","حليبي"},
            {"درف","4.5","قضيب","ألمنيوم",""},
            {"درف","5.5","قضيب","ألمنيوم",""},
            {"درف","6.5","قضيب","ألمنيوم",""},
            {"بركوز / سيدم","ملفوف","قضيب","ألمنيوم",""},
            {"بركوز / سيدم","عادي","قضيب","ألمنيوم",""},
            {"حلوق","2×4","قضيب","ألمنيوم",""},
            {"حلوق","4×4","قضيب","ألمنيوم",""},
            {"حلوق","4×8","قضيب","ألمنيوم",""},
            {"حلوق","2×8","قضيب","ألمنيوم",""},
            {"زوايا","عام","قطعة","إكسسوارات",""},
            {"براغي","كرتون","كرتون","براغي",""},
            {"ربل","لفة","لفة","ربل",""},
            {"زجاج","عاكس أخضر","متر²","زجاج",""},
            {"زجاج","عاكس أزرق","متر²","زجاج",""},
            {"زجاج","أخضر","متر²","زجاج",""},
            {"زجاج","أزرق","متر²","زجاج",""},
            {"زجاج","أبيض موسيقي","متر²","زجاج",""},
            {"زجاج","أبيض مسلك","متر²","زجاج",""},
            {"زجاج","عاكس ذهبي","متر²","زجاج",""},
            {"زجاج","عاكس فيروزي","متر²","زجاج",""}
        };
        // Looks each row up by name, spec, category and color before inserting, so the seed can
        // run on every open without duplicating entries. Price starts at 0 and supplier starts
        // empty.
        for(String[] r:rows){
            Cursor c=db.rawQuery("SELECT id FROM material_catalog WHERE name=? AND spec=? AND category=? AND color=? LIMIT 1",new String[]{r[0],r[1],r[3],r[4]});
            boolean exists=c.moveToFirst();c.close();
            if(!exists){
                ContentValues v=new ContentValues();
                v.put("name",r[0]);v.put("spec",r[1]);v.put("unit",r[2]);v.put("price",0);v.put("supplier","");v.put("category",r[3]);v.put("color",r[4]);v.put("sort_order",0);
                db.insert("material_catalog",null,v);
            }
        }
    }
    /**
     * Makes sure the catalog table and its color and sort columns exist, then seeds. It returns
     * the number of rows actually added, counted as catalog rows after minus before, so 0 means
     * every permanent item was already present.
     */
    public int ensurePermanentMaterials(){SQLiteDatabase db=getWritableDatabase();try{db.execSQL("CREATE TABLE IF NOT EXISTS material_catalog(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,spec TEXT,unit TEXT,price REAL,supplier TEXT,category TEXT,color TEXT,sort_order INTEGER DEFAULT 0)");}catch(Exception ignored){}try{db.execSQL("ALTER TABLE material_catalog ADD COLUMN color TEXT DEFAULT ''");}catch(Exception ignored){}try{db.execSQL("ALTER TABLE material_catalog ADD COLUMN sort_order INTEGER DEFAULT 0");}catch(Exception ignored){}try{createNewTables(db);}catch(Exception ignored){}int before=count("material_catalog");seedPermanentMaterials(db);return count("material_catalog")-before;}
    /**
     * Shared insert used by most add methods. It returns the new row id, or -1 when
     * SQLiteDatabase.insert fails, and several callers test id>0 before follow-up updates.
     */
    long insert(String t,ContentValues v){return getWritableDatabase().insert(t,null,v);}
    /**
     * Same table definition as onOpen and onUpgrade use, wrapped so a failure is swallowed.
     */
    public void ensureDebtSchema(SQLiteDatabase db){ try{db.execSQL("CREATE TABLE IF NOT EXISTS debt_ledger(id INTEGER PRIMARY KEY AUTOINCREMENT,customer TEXT,type TEXT,amount REAL,date TEXT,note TEXT,currency TEXT DEFAULT 'YER')");}catch(Exception ignored){} }
    /**
     * Trims the name and returns at once for null or blank input. Otherwise it adds a customer
     * with empty phone and address only when no row has exactly that trimmed name.
     */
    public void ensureCustomer(String name){ name=name==null?"":name.trim(); if(name.isEmpty()) return; Cursor c=getReadableDatabase().query("customers",new String[]{"id"},"name=?",new String[]{name},null,null,null); boolean ok=c.moveToFirst(); c.close(); if(!ok) addCustomer(name,"",""); }
    /**
     * Takes the phone of the oldest row with that name. It returns an empty string when no row
     * matches or the phone is null.
     */
    public String customerPhone(String name){ Cursor c=getReadableDatabase().query("customers",new String[]{"phone"},"name=?",new String[]{name},null,null,"id ASC"); String p=c.moveToFirst()&&c.getString(0)!=null?c.getString(0):""; c.close(); return p; }
    /**
     * Stamps only the currency code, since debt_ledger has no snapshot or base_amount columns.
     */
    public long addDebt(String customer,String type,double amount,String date,String note){ContentValues v=new ContentValues();v.put("customer",customer);v.put("type",type);v.put("amount",amount);v.put("date",date);v.put("note",note);v.put("currency",baseCurrency());return insert("debt_ledger",v);} 
    /**
     * Rewrites every field and resets currency to whatever the base currency is now, not the code
     * the row was saved with.
     */
    public int updateDebt(long id,String customer,String type,double amount,String date,String note){ContentValues v=new ContentValues();v.put("customer",customer);v.put("type",type);v.put("amount",amount);v.put("date",date);v.put("note",note);v.put("currency",baseCurrency());return getWritableDatabase().update("debt_ledger",v,"id=?",new String[]{String.valueOf(id)});} 
    public int deleteDebt(long id){return getWritableDatabase().delete("debt_ledger","id=?",new String[]{String.valueOf(id)});}
    public Cursor debts(){return getReadableDatabase().query("debt_ledger",null,null,null,null,null,"date DESC,id DESC");}
    /**
     * COALESCE turns the sum over zero matching rows into 0 rather than null. customer and type
     * must match exactly.
     */
    public double debtSum(String customer,String type){Cursor c=getReadableDatabase().rawQuery("SELECT COALESCE(SUM(amount),0) FROM debt_ledger WHERE customer=? AND type=?",new String[]{customer,type});c.moveToFirst();double r=c.getDouble(0);c.close();return r;}
    public long addCustomer(String n,String p,String a){ContentValues v=new ContentValues();v.put("name",n);v.put("phone",p);v.put("address",a);return insert("customers",v);}

    /**
     * table is placed into the update as given. Any error, such as a table without a currency
     * column, is swallowed and nothing changes.
     */
    public void setCurrency(String table,long id,String code){try{ContentValues v=new ContentValues();v.put("currency",code);getWritableDatabase().update(table,v,"id=?",new String[]{String.valueOf(id)});}catch(Exception ignored){}}
    /**
     * Short form that uses the job date as the received date and leaves the delivery date empty.
     */
    public long addJob(String c,String t,String d,String date,String st,double w,double h,double sr,double sl,double q,double p,double paid){return addJob(c,t,d,date,st,date,"",w,h,sr,sl,q,p,paid);}
    /**
     * base_amount is derived from the price p, not from the amount paid.
     */
    public long addJob(String c,String t,String d,String date,String st,String received,String delivery,double w,double h,double sr,double sl,double q,double p,double paid){ContentValues v=new ContentValues();v.put("customer",c);v.put("type",t);v.put("description",d);v.put("date",date);v.put("status",st);v.put("received_date",received);v.put("delivery_date",delivery);v.put("width",w);v.put("height",h);v.put("side_right",sr);v.put("side_left",sl);v.put("qty",q);v.put("price",p);v.put("paid",paid);stampCurrency(v,p);return insert("jobs",v);} 
    public long addMaterial(String n,String s,double q,String u,double p,String sup,double paid){ContentValues v=new ContentValues();v.put("name",n);v.put("spec",s);v.put("qty",q);v.put("unit",u);v.put("price",p);v.put("supplier",sup);v.put("paid",paid);stampCurrency(v,p);return insert("materials",v);} 
    /**
     * Every new worker is saved as monthly-salaried with monthly_salary equal to wage, 30 work
     * days and today's date as start_date. Locale.US keeps the digits of the yyyy-MM-dd date
     * ASCII.
     */
    public long addWorker(String n,String w,String workerNo,double wage,double paid){ContentValues v=new ContentValues();v.put("name",n);v.put("work",w);v.put("worker_no",workerNo);v.put("wage",wage);v.put("paid",paid);stampCurrency(v,wage);v.put("pay_method","راتب شهري");v.put("monthly_salary",wage);v.put("work_days",30);v.put("start_date",new SimpleDateFormat("yyyy-MM-dd",Locale.US).format(new Date()));return insert("workers",v);} 
    /**
     * Writes only the withdrawals table, which withdrawals(long) reads. The ledger-based totals at
     * workerWithdrawals read worker_ledger.
     */
    public long addWithdrawal(long wid,double a,String d,String n){ContentValues v=new ContentValues();v.put("worker_id",wid);v.put("amount",a);v.put("date",d);v.put("note",n);return insert("withdrawals",v);} 
    /**
     * type is free text, and the totals at workerWithdrawals, workerReceipts and workerAbsence sum
     * by their fixed type literals, so the same strings must be used here to be counted.
     */
    public long addWorkerTransaction(long wid,String type,double a,String d,String n){ContentValues v=new ContentValues();v.put("worker_id",wid);v.put("type",type);v.put("amount",a);v.put("date",d);v.put("note",n);stampCurrency(v,a);return insert("worker_ledger",v);} 
    public int updateWorkerTransaction(long id,String type,double a,String d,String n){ContentValues v=new ContentValues();v.put("type",type);v.put("amount",a);v.put("date",d);v.put("note",n);stampCurrency(v,a);return getWritableDatabase().update("worker_ledger",v,"id=?",new String[]{String.valueOf(id)});} 
    public int deleteWorkerTransaction(long id){return getWritableDatabase().delete("worker_ledger","id=?",new String[]{String.valueOf(id)});} 
    /**
     * Newest entries come first by id, so entries added with back-dated dates still appear in
     * entry order.
     */
    public Cursor workerLedger(long wid){return getReadableDatabase().rawQuery("SELECT * FROM worker_ledger WHERE worker_id=? ORDER BY id DESC",new String[]{String.valueOf(wid)});} 
    /**
     * Sums one type for one worker, giving 0 when there are no rows.
     */
    public double workerLedgerSum(long wid,String type){Cursor c=getReadableDatabase().rawQuery("SELECT COALESCE(SUM(amount),0) FROM worker_ledger WHERE worker_id=? AND type=?",new String[]{String.valueOf(wid),type});c.moveToFirst();double r=c.getDouble(0);c.close();return r;}
    /**
     * Merges with an existing item that has the same job, type and all four dimensions. Only qty
     * is increased and the notes are joined; price, serial and mode stay as first saved and the
     * existing id is returned. For example, adding qty 2 to a matching row with qty 3 leaves one
     * row with qty 5. Only a new row gets a currency stamp.
     */
    public long addJobItem(long jid,int s,String t,double w,double h,double sr,double sl,double q,double p,String m,String note){SQLiteDatabase db=getWritableDatabase();Cursor c=db.query("job_items",new String[]{"id","qty","note"},"job_id=? AND type=? AND width=? AND height=? AND side_right=? AND side_left=?",new String[]{String.valueOf(jid),t,String.valueOf(w),String.valueOf(h),String.valueOf(sr),String.valueOf(sl)},null,null,"id ASC","1");if(c.moveToFirst()){long id=c.getLong(0);double oldQty=c.getDouble(1);String oldNote=c.getString(2);c.close();ContentValues v=new ContentValues();v.put("qty",oldQty+q);v.put("note",mergeNotes(oldNote,note));db.update("job_items",v,"id=?",new String[]{String.valueOf(id)});return id;}c.close();ContentValues v=new ContentValues();v.put("job_id",jid);v.put("serial",s);v.put("type",t);v.put("width",w);v.put("height",h);v.put("side_right",sr);v.put("side_left",sl);v.put("qty",q);v.put("price",p);v.put("price_mode",m);v.put("note",note);stampCurrency(v,p);return insert("job_items",v);} 
    /**
     * Trims both notes, then drops an empty or identical new note. For example, "a" and "b" give
     * "a • b", "a" and "a" give "a", and "" and "b" give "b".
     */
    String mergeNotes(String oldNote,String newNote){oldNote=oldNote==null?"":oldNote.trim();newNote=newNote==null?"":newNote.trim();if(newNote.isEmpty())return oldNote;if(oldNote.isEmpty())return newNote;if(oldNote.equals(newNote))return oldNote;return oldNote+" • "+newNote;}
    /**
     * Overwrites every field with no merging, unlike addJobItem.
     */
    public int updateJobItem(long id,int s,String t,double w,double h,double sr,double sl,double q,double p,String m,String note){ContentValues v=new ContentValues();v.put("serial",s);v.put("type",t);v.put("width",w);v.put("height",h);v.put("side_right",sr);v.put("side_left",sl);v.put("qty",q);v.put("price",p);v.put("price_mode",m);v.put("note",note);stampCurrency(v,p);return getWritableDatabase().update("job_items",v,"id=?",new String[]{String.valueOf(id)});} 
    public int deleteJobItem(long id){return getWritableDatabase().delete("job_items","id=?",new String[]{String.valueOf(id)});}
    /**
     * Deletes the receipts and items first, then the job, and returns only the number of job rows
     * removed, so 0 means no job had that id.
     */
    public int deleteJob(long id){SQLiteDatabase db=getWritableDatabase();db.delete("job_receipts","job_id=?",new String[]{String.valueOf(id)});db.delete("job_items","job_id=?",new String[]{String.valueOf(id)});return db.delete("jobs","id=?",new String[]{String.valueOf(id)});}
    /**
     * jobs.paid is raised by the receipt amount only when the insert succeeded. COALESCE treats a
     * null paid as 0, so paid 100 plus a receipt of 50 gives 150.
     */
    public long addJobReceipt(long job,double amount,String date,String note){ContentValues v=new ContentValues();v.put("job_id",job);v.put("amount",amount);v.put("date",date);v.put("note",note);stampCurrency(v,amount);long id=insert("job_receipts",v);if(id>0)getWritableDatabase().execSQL("UPDATE jobs SET paid=COALESCE(paid,0)+? WHERE id=?",new Object[]{amount,job});return id;}
    public Cursor jobReceipts(long job){return getReadableDatabase().query("job_receipts",null,"job_id=?",new String[]{String.valueOf(job)},null,null,"date DESC,id DESC");}
    /**
     * Sums only the receipt rows. jobs.paid can differ, because it also holds the paid amount
     * given to addJob.
     */
    public double jobReceiptTotal(long job){Cursor c=getReadableDatabase().rawQuery("SELECT COALESCE(SUM(amount),0) FROM job_receipts WHERE job_id=?",new String[]{String.valueOf(job)});c.moveToFirst();double v=c.getDouble(0);c.close();return v;}
    /**
     * Reads the job id and amount before deleting, because the row is gone afterwards. paid is
     * lowered only when a row was removed and is clamped at 0, so paid 30 minus a receipt of 50
     * becomes 0, not -20.
     */
    public int deleteJobReceipt(long id){Cursor c=getReadableDatabase().query("job_receipts",new String[]{"job_id","amount"},"id=?",new String[]{String.valueOf(id)},null,null,null);long job=0;double amt=0;if(c.moveToFirst()){job=c.getLong(0);amt=c.getDouble(1);}c.close();int d=getWritableDatabase().delete("job_receipts","id=?",new String[]{String.valueOf(id)});if(d>0)getWritableDatabase().execSQL("UPDATE jobs SET paid=MAX(0,COALESCE(paid,0)-?) WHERE id=?",new Object[]{amt,job});return d;}
    /**
     * The next serial is one past the highest in the job, or 1 for a job with no items. For
     * example, a maximum of 4 gives 5. Gaps left by deletions are not reused.
     */
    public int nextSerial(long job){Cursor c=getReadableDatabase().rawQuery("SELECT COALESCE(MAX(serial),0)+1 FROM job_items WHERE job_id=?",new String[]{String.valueOf(job)});c.moveToFirst();int r=c.getInt(0);c.close();return r;}
    /**
     * Sorts by size first, so items with equal dimensions group together regardless of serial.
     */
    public Cursor jobItems(long job){return getReadableDatabase().query("job_items",null,"job_id=?",new String[]{String.valueOf(job)},null,null,"width ASC,height ASC,serial ASC,id ASC");} 
    public int jobItemCount(long job){Cursor c=getReadableDatabase().rawQuery("SELECT COUNT(*) FROM job_items WHERE job_id=?",new String[]{String.valueOf(job)});c.moveToFirst();int r=c.getInt(0);c.close();return r;}
    public long updateCustomer(long id,String n,String p,String a){ContentValues v=new ContentValues();v.put("name",n);v.put("phone",p);v.put("address",a);return getWritableDatabase().update("customers",v,"id=?",new String[]{String.valueOf(id)});} 
    /**
     * Only active statuses are returned, in seeded order, with id breaking ties.
     */
    public Cursor workStatuses(){return getReadableDatabase().query("work_statuses",null,"active=1",null,null,null,"sort_order ASC,id ASC");}
    /**
     * New statuses go after the current highest sort_order, or at 0 when the table is empty. For
     * example, a maximum of 5 gives 6. A duplicate name is ignored and the call returns -1.
     */
    public long addWorkStatus(String name){Cursor c=getReadableDatabase().rawQuery("SELECT COALESCE(MAX(sort_order),-1)+1 FROM work_statuses",null);c.moveToFirst();int s=c.getInt(0);c.close();ContentValues v=new ContentValues();v.put("name",name);v.put("sort_order",s);v.put("active",1);return getWritableDatabase().insertWithOnConflict("work_statuses",null,v,SQLiteDatabase.CONFLICT_IGNORE);}
    public int updateWorkStatus(long id,String name){ContentValues v=new ContentValues();v.put("name",name);return getWritableDatabase().update("work_statuses",v,"id=?",new String[]{String.valueOf(id)});}
    /**
     * Returns 0 when the id is unknown or the name is empty, and -1 when any job still has this
     * status text, leaving the row in place. Otherwise it returns the delete count. Jobs store the
     * status by name, not id, which is why usage is counted on the name.
     */
    public int deleteWorkStatus(long id){Cursor c=getReadableDatabase().query("work_statuses",new String[]{"name"},"id=?",new String[]{String.valueOf(id)},null,null,null);String name="";if(c.moveToFirst())name=c.getString(0);c.close();if(name.isEmpty())return 0;Cursor u=getReadableDatabase().rawQuery("SELECT COUNT(*) FROM jobs WHERE status=?",new String[]{name});u.moveToFirst();int used=u.getInt(0);u.close();if(used>0)return -1;return getWritableDatabase().delete("work_statuses","id=?",new String[]{String.valueOf(id)});}
    public long addGallery(String t,String u,String d){ContentValues v=new ContentValues();v.put("title",t);v.put("uri",u);v.put("date",d);return insert("gallery",v);} 
    public int deleteGallery(long id){return getWritableDatabase().delete("gallery","id=?",new String[]{String.valueOf(id)});}
    /**
     * Returns every row of table t, newest id first. t is placed into the query unchanged.
     */
    public Cursor all(String t){return getReadableDatabase().query(t,null,null,null,null,null,"id DESC");} 
    /**
     * A null or blank query returns the whole table in the given order. Otherwise each column gets
     * a LIKE clause joined by OR, with the trimmed query wrapped in %. For example, cols
     * {name,phone} and q " abc " give "name LIKE ? OR phone LIKE ?" with "%abc%" twice.
     */
    public Cursor search(String t,String[] cols,String q,String order){if(q==null||q.trim().isEmpty())return getReadableDatabase().query(t,null,null,null,null,null,order);StringBuilder sb=new StringBuilder();ArrayList<String> args=new ArrayList<>();for(int i=0;i<cols.length;i++){if(i>0)sb.append(" OR ");sb.append(cols[i]).append(" LIKE ?");args.add("%"+q.trim()+"%");}return getReadableDatabase().query(t,null,sb.toString(),args.toArray(new String[0]),null,null,order);}
    /**
     * The left join keeps withdrawals whose worker row is missing and gives them an empty
     * worker_name.
     */
    public Cursor withdrawals(long id){return getReadableDatabase().rawQuery("SELECT w.*, COALESCE(x.name,'') worker_name FROM withdrawals w LEFT JOIN workers x ON x.id=w.worker_id WHERE w.worker_id=? ORDER BY w.id DESC",new String[]{String.valueOf(id)});} 
    /**
     * The three totals share worker_ledger and differ only by the type literal they sum.
     */
    public double workerWithdrawals(long id){return workerLedgerSum(id,"سحب");} 
    public double workerReceipts(long id){return workerLedgerSum(id,"واصل");} 
    public double workerAbsence(long id){return workerLedgerSum(id,"غياب");} 
    /**
     * The table and column names go straight into the SQL text, so callers must pass real
     * identifiers. Both helpers return 0 for an empty table.
     */
    public int count(String t){Cursor c=getReadableDatabase().rawQuery("SELECT COUNT(*) FROM "+t,null);c.moveToFirst();int r=c.getInt(0);c.close();return r;} 
    public double sum(String t,String col){Cursor c=getReadableDatabase().rawQuery("SELECT COALESCE(SUM("+col+"),0) FROM "+t,null);c.moveToFirst();double r=c.getDouble(0);c.close();return r;}

    public Cursor materialCategories(){return getReadableDatabase().query("material_categories",null,null,null,null,null,"id ASC");}
    /**
     * Returns -1 and leaves the existing row when the category name already exists.
     */
    public long addMaterialCategory(String name,String unit){ContentValues v=new ContentValues();v.put("name",name);v.put("unit",unit);return getWritableDatabase().insertWithOnConflict("material_categories",null,v,SQLiteDatabase.CONFLICT_IGNORE);}

    /**
     * Inserts the five default colors, then every distinct trimmed non-empty color already used in
     * the catalog. The UNIQUE name plus CONFLICT_IGNORE skips names that are already present. The
     * catalog read is wrapped because the color column may not exist yet during older upgrades.
     */
    void seedMaterialColors(SQLiteDatabase db){ String[] defaults={"سلفر","أصفر","أسود","خشابي","حليبي"}; for(String c:defaults){try{ContentValues v=new ContentValues();v.put("name",c);v.put("sort_order",0);db.insertWithOnConflict("material_colors",null,v,SQLiteDatabase.CONFLICT_IGNORE);}catch(Exception ignored){}} try{Cursor cur=db.rawQuery("SELECT DISTINCT TRIM(color) FROM material_catalog WHERE color IS NOT NULL AND TRIM(color)<>''",null);while(cur.moveToNext()){String c=cur.getString(0);ContentValues v=new ContentValues();v.put("name",c);v.put("sort_order",0);db.insertWithOnConflict("material_colors",null,v,SQLiteDatabase.CONFLICT_IGNORE);}cur.close();}catch(Exception ignored){}}
    /**
     * Every insert here uses sort_order 0, so in practice the list is ordered by name,
     * case-insensitively.
     */
    public Cursor materialColors(){return getReadableDatabase().query("material_colors",null,null,null,null,null,"sort_order ASC,name COLLATE NOCASE ASC,id ASC");}
    public long addMaterialColor(String name){ContentValues v=new ContentValues();v.put("name",name);v.put("sort_order",0);return getWritableDatabase().insertWithOnConflict("material_colors",null,v,SQLiteDatabase.CONFLICT_IGNORE);}
    public int deleteMaterialColor(long id){return getWritableDatabase().delete("material_colors","id=?",new String[]{String.valueOf(id)});}
    /**
     * The short form saves the item with an empty color.
     */
    public long addCatalog(String n,String s,String u,double p,String sup,String cat){return addCatalog(n,s,u,p,sup,cat,"");}
    /**
     * After inserting, it sets material_code to 1000 plus the new id only when the code is still
     * empty. For example, id 42 gets "1042". usage_count starts at 0, which places a new item low
     * in catalog().
     */
    public long addCatalog(String n,String s,String u,double p,String sup,String cat,String col){ContentValues v=new ContentValues();v.put("name",n);v.put("spec",s);v.put("unit",u);v.put("price",p);v.put("supplier",sup);v.put("category",cat);v.put("color",col);v.put("usage_count",0);stampCurrency(v,p);long id=insert("material_catalog",v);if(id>0)getWritableDatabase().execSQL("UPDATE material_catalog SET material_code=? WHERE id=? AND (material_code IS NULL OR TRIM(material_code)='')",new Object[]{String.valueOf(1000L+id),id});return id;} 
    public long updateCatalog(long id,String n,String s,String u,double p,String sup,String cat){return updateCatalog(id,n,s,u,p,sup,cat,"");}
    /**
     * Leaves material_code and usage_count untouched.
     */
    public long updateCatalog(long id,String n,String s,String u,double p,String sup,String cat,String col){ContentValues v=new ContentValues();v.put("name",n);v.put("spec",s);v.put("unit",u);v.put("price",p);v.put("supplier",sup);v.put("category",cat);v.put("color",col);stampCurrency(v,p);return getWritableDatabase().update("material_catalog",v,"id=?",new String[]{String.valueOf(id)});} 
    /**
     * Most-used items come first. Ties follow the sort_order of the category row with the same
     * name, where a null category sort_order counts as 999, then category, item sort_order, name,
     * spec and color, ignoring case for text.
     */
    public Cursor catalog(){return getReadableDatabase().query("material_catalog",null,null,null,null,null,"COALESCE(usage_count,0) DESC, (SELECT COALESCE(sort_order,999) FROM material_categories mc WHERE mc.name=material_catalog.category) ASC, category COLLATE NOCASE ASC, sort_order ASC, name COLLATE NOCASE ASC, spec COLLATE NOCASE ASC, color COLLATE NOCASE ASC");} 
    public int deleteCatalog(long id){return getWritableDatabase().delete("material_catalog","id=?",new String[]{String.valueOf(id)});}
    public long addMaterialOrder(String date,String supplier,double paid){return addMaterialOrder(date,supplier,paid,"",0);}
    /**
     * base_amount here comes from the paid amount.
     */
    public long addMaterialOrder(String date,String supplier,double paid,String customer,long jobId){ContentValues v=new ContentValues();v.put("date",date);v.put("supplier",supplier);v.put("paid",paid);v.put("customer",customer);v.put("job_id",jobId);stampCurrency(v,paid);return insert("material_orders",v);} 
    public long addMaterialOrderItem(long oid,long cid,String n,String s,double q,String u,double p){return addMaterialOrderItem(oid,cid,n,s,q,u,p,"");}
    /**
     * One line per catalog item per order. A repeat adds to qty and overwrites price, name, spec,
     * unit and color, keeping the existing id. For example, qty 4 plus 6 gives 10. Both paths
     * raise the item's usage_count by 1, so repeats also move it up in catalog().
     */
    public long addMaterialOrderItem(long oid,long cid,String n,String s,double q,String u,double p,String col){SQLiteDatabase db=getWritableDatabase();Cursor c=db.query("material_order_items",new String[]{"id","qty","price"},"order_id=? AND catalog_id=?",new String[]{String.valueOf(oid),String.valueOf(cid)},null,null,"id ASC","1");if(c.moveToFirst()){long id=c.getLong(0);double oldQty=c.getDouble(1);c.close();ContentValues v=new ContentValues();v.put("qty",oldQty+q);v.put("price",p);v.put("name",n);v.put("spec",s);v.put("unit",u);v.put("color",col);db.update("material_order_items",v,"id=?",new String[]{String.valueOf(id)});db.execSQL("UPDATE material_catalog SET usage_count=COALESCE(usage_count,0)+1 WHERE id=?",new Object[]{cid});return id;}c.close();ContentValues v=new ContentValues();v.put("order_id",oid);v.put("catalog_id",cid);v.put("name",n);v.put("spec",s);v.put("qty",q);v.put("unit",u);v.put("price",p);v.put("color",col);stampCurrency(v,p);long id=insert("material_order_items",v);if(id>0)db.execSQL("UPDATE material_catalog SET usage_count=COALESCE(usage_count,0)+1 WHERE id=?",new Object[]{cid});return id;} 
    public int updateMaterialOrderItem(long id,long cid,String n,String s,double q,String u,double p){return updateMaterialOrderItem(id,cid,n,s,q,u,p,"");}
    public int updateMaterialOrderItem(long id,long cid,String n,String s,double q,String u,double p,String col){ContentValues v=new ContentValues();v.put("catalog_id",cid);v.put("name",n);v.put("spec",s);v.put("qty",q);v.put("unit",u);v.put("price",p);v.put("color",col);stampCurrency(v,p);return getWritableDatabase().update("material_order_items",v,"id=?",new String[]{String.valueOf(id)});} 
    public int deleteMaterialOrderItem(long id){return getWritableDatabase().delete("material_order_items","id=?",new String[]{String.valueOf(id)});} 
    public Cursor materialOrderItems(long oid){return getReadableDatabase().query("material_order_items",null,"order_id=?",new String[]{String.valueOf(oid)},null,null,"id ASC");}
    public long addGlassOrder(String date,String c,double paid,String op,double total){return addGlassOrder(date,c,paid,op,total,0);}
    public long addGlassOrder(String date,String c,double paid,String op,double total,long jobId){ContentValues v=new ContentValues();v.put("date",date);v.put("customer",c);v.put("paid",paid);v.put("operation",op);v.put("total_amount",total);v.put("job_id",jobId);stampCurrency(v,total);return insert("glass_orders",v);} 
    /**
     * The three-argument form uses the default operation literal and a total of 0.
     */
    public long addGlassOrder(String date,String c,double paid){return addGlassOrder(date,c,paid,"طلبية زجاج",0);} 
    public long addGlassItem(long oid,int s,double w,double h,double q,double p){return addGlassItem(oid,s,w,h,q,p,0);} 
    /**
     * Relies on glassItems returning width, height, qty and price at indexes 2 to 5. Area is in
     * square metres from centimetre sides, so 120 by 100 with qty 2 at 40 gives 1.2*2*40 = 96.
     * addGlassItem does not update the order total, so this has to be called after item changes.
     */
    public double recalcGlassOrderTotal(long oid){Cursor c=glassItems(oid);double total=0;while(c.moveToNext()){double w=c.getDouble(2),h=c.getDouble(3),q=c.getDouble(4),p=c.getDouble(5);total+=w*h/10000.0*q*p;}c.close();ContentValues v=new ContentValues();v.put("total_amount",total);getWritableDatabase().update("glass_orders",v,"id=?",new String[]{String.valueOf(oid)});return total;} 
    public long addGlassItem(long oid,int s,double w,double h,double q,double p,long cid){return addGlassItem(oid,s,w,h,q,p,cid,0);} 
    /**
     * Merges with an item that has the same order, size and both catalog ids. qty is summed and
     * price overwritten, while serial and currency stay as first saved. Each non-zero catalog id
     * gets usage_count +1 on both the merge and insert paths.
     */
    public long addGlassItem(long oid,int s,double w,double h,double q,double p,long cid,long cid2){SQLiteDatabase db=getWritableDatabase();Cursor c=db.query("glass_order_items",new String[]{"id","qty"},"order_id=? AND width=? AND height=? AND catalog_id=? AND catalog_id2=?",new String[]{String.valueOf(oid),String.valueOf(w),String.valueOf(h),String.valueOf(cid),String.valueOf(cid2)},null,null,"id ASC","1");if(c.moveToFirst()){long id=c.getLong(0);double oldQty=c.getDouble(1);c.close();ContentValues v=new ContentValues();v.put("qty",oldQty+q);v.put("price",p);db.update("glass_order_items",v,"id=?",new String[]{String.valueOf(id)});if(cid>0)db.execSQL("UPDATE material_catalog SET usage_count=COALESCE(usage_count,0)+1 WHERE id=?",new Object[]{cid});if(cid2>0)db.execSQL("UPDATE material_catalog SET usage_count=COALESCE(usage_count,0)+1 WHERE id=?",new Object[]{cid2});return id;}c.close();ContentValues v=new ContentValues();v.put("order_id",oid);v.put("serial",s);v.put("width",w);v.put("height",h);v.put("qty",q);v.put("price",p);v.put("catalog_id",cid);v.put("catalog_id2",cid2);stampCurrency(v,p);long id=insert("glass_order_items",v);if(id>0){if(cid>0)db.execSQL("UPDATE material_catalog SET usage_count=COALESCE(usage_count,0)+1 WHERE id=?",new Object[]{cid});if(cid2>0)db.execSQL("UPDATE material_catalog SET usage_count=COALESCE(usage_count,0)+1 WHERE id=?",new Object[]{cid2});}return id;} 
    /**
     * The projection order is fixed, because recalcGlassOrderTotal reads these columns by
     * position.
     */
    public Cursor glassItems(long oid){return getReadableDatabase().query("glass_order_items",new String[]{"id","serial","width","height","qty","price","catalog_id","catalog_id2"},"order_id=?",new String[]{String.valueOf(oid)},null,null,"width ASC,height ASC,serial ASC,id ASC");}
    /**
     * Same rule as nextSerial but per glass order: the maximum serial plus one, starting at 1.
     */
    public int nextGlassSerial(long order){Cursor c=getReadableDatabase().rawQuery("SELECT COALESCE(MAX(serial),0)+1 FROM glass_order_items WHERE order_id=?",new String[]{String.valueOf(order)});c.moveToFirst();int r=c.getInt(0);c.close();return r;}
    /**
     * Removes the items before the order header and returns only the header delete count.
     */
    public int deleteMaterialOrder(long id){SQLiteDatabase db=getWritableDatabase();db.delete("material_order_items","order_id=?",new String[]{String.valueOf(id)});return db.delete("material_orders","id=?",new String[]{String.valueOf(id)});} 
    public int deleteGlassOrder(long id){SQLiteDatabase db=getWritableDatabase();db.delete("glass_order_items","order_id=?",new String[]{String.valueOf(id)});return db.delete("glass_orders","id=?",new String[]{String.valueOf(id)});} 
    /**
     * Deletes all items of order id, where the id is an order id, not an item id.
     */
    public int deleteGlassItems(long id){return getWritableDatabase().delete("glass_order_items","order_id=?",new String[]{String.valueOf(id)});} 
    public int deleteGlassItem(long id){return getWritableDatabase().delete("glass_order_items","id=?",new String[]{String.valueOf(id)});}
    public int updateGlassItem(long id,double w,double h,double q,double p,long cid){return updateGlassItem(id,w,h,q,p,cid,0);} 
    public int updateGlassItem(long id,double w,double h,double q,double p,long cid,long cid2){ContentValues v=new ContentValues();v.put("width",w);v.put("height",h);v.put("qty",q);v.put("price",p);v.put("catalog_id",cid);v.put("catalog_id2",cid2);stampCurrency(v,p);return getWritableDatabase().update("glass_order_items",v,"id=?",new String[]{String.valueOf(id)});} 
    public int deleteMaterialOrderItems(long id){return getWritableDatabase().delete("material_order_items","order_id=?",new String[]{String.valueOf(id)});} 
    public int updateMaterialOrder(long id,String date,String supplier,double paid){return updateMaterialOrder(id,date,supplier,paid,"",0);} 
    /**
     * No currency stamp here, so the stored currency and base_amount keep their values from
     * creation.
     */
    public int updateMaterialOrder(long id,String date,String supplier,double paid,String customer,long jobId){ContentValues v=new ContentValues();v.put("date",date);v.put("supplier",supplier);v.put("paid",paid);v.put("customer",customer);v.put("job_id",jobId);return getWritableDatabase().update("material_orders",v,"id=?",new String[]{String.valueOf(id)});}
    public int updateGlassOrder(long id,String date,String c,double paid,String op,double total){return updateGlassOrder(id,date,c,paid,op,total,0);} 
    /**
     * Writes total_amount as given. Callers can use recalcGlassOrderTotal's result to keep it
     * matching the items.
     */
    public int updateGlassOrder(long id,String date,String c,double paid,String op,double total,long jobId){ContentValues v=new ContentValues();v.put("date",date);v.put("customer",c);v.put("paid",paid);v.put("operation",op);v.put("total_amount",total);v.put("job_id",jobId);return getWritableDatabase().update("glass_orders",v,"id=?",new String[]{String.valueOf(id)});} 
    public int updateGlassOrder(long id,String date,String c,double paid){return updateGlassOrder(id,date,c,paid,"طلبية زجاج",0);} 

    /**
     * Price is per unit of the type's unit, and base_amount is derived from it.
     */
    public long addWorkType(String n,String u,double p,String notes,String updated){ContentValues v=new ContentValues();v.put("name",n);v.put("unit",u);v.put("price_per_meter",p);v.put("notes",notes);v.put("updated_at",updated);stampCurrency(v,p);return insert("work_types",v);} 
    /**
     * Unlike the add, updates leave currency and base_amount as first stamped.
     */
    public int updateWorkType(long id,String n,String u,double p,String notes,String updated){ContentValues v=new ContentValues();v.put("name",n);v.put("unit",u);v.put("price_per_meter",p);v.put("notes",notes);v.put("updated_at",updated);return getWritableDatabase().update("work_types",v,"id=?",new String[]{String.valueOf(id)});} 
    public int deleteWorkType(long id){return getWritableDatabase().delete("work_types","id=?",new String[]{String.valueOf(id)});} 
    public Cursor workTypes(){return getReadableDatabase().query("work_types",null,null,null,null,null,"name COLLATE NOCASE ASC");}
    public long addSupplier(String n,String p,String a,String no){ContentValues v=new ContentValues();v.put("name",n);v.put("phone",p);v.put("address",a);v.put("notes",no);return insert("suppliers",v);} 
    public int updateSupplier(long id,String n,String p,String a,String no){ContentValues v=new ContentValues();v.put("name",n);v.put("phone",p);v.put("address",a);v.put("notes",no);return getWritableDatabase().update("suppliers",v,"id=?",new String[]{String.valueOf(id)});} 
    public int deleteSupplier(long id){return getWritableDatabase().delete("suppliers","id=?",new String[]{String.valueOf(id)});} 
    public Cursor suppliers(){return getReadableDatabase().query("suppliers",null,null,null,null,null,"name COLLATE NOCASE ASC");}
    public long addExpense(String d,String c,String de,double a,String n){ContentValues v=new ContentValues();v.put("date",d);v.put("category",c);v.put("description",de);v.put("amount",a);v.put("note",n);stampCurrency(v,a);return insert("expenses",v);} 
    /**
     * Each edit restamps currency and base_amount with the current base currency.
     */
    public int updateExpense(long id,String d,String c,String de,double a,String n){ContentValues v=new ContentValues();v.put("date",d);v.put("category",c);v.put("description",de);v.put("amount",a);v.put("note",n);stampCurrency(v,a);return getWritableDatabase().update("expenses",v,"id=?",new String[]{String.valueOf(id)});} 
    public int deleteExpense(long id){return getWritableDatabase().delete("expenses","id=?",new String[]{String.valueOf(id)});} 
    /**
     * Adds up amount across all rows regardless of each row's currency.
     */
    public double totalExpenses(){return sum("expenses","amount");} 
    public Cursor expenses(){return getReadableDatabase().query("expenses",null,null,null,null,null,"date DESC,id DESC");}
    public long addSideExpense(String d,String c,String de,double a,String n){ContentValues v=new ContentValues();v.put("date",d);v.put("category",c);v.put("description",de);v.put("amount",a);v.put("note",n);stampCurrency(v,a);return insert("side_expenses",v);} 
    public int updateSideExpense(long id,String d,String c,String de,double a,String n){ContentValues v=new ContentValues();v.put("date",d);v.put("category",c);v.put("description",de);v.put("amount",a);v.put("note",n);stampCurrency(v,a);return getWritableDatabase().update("side_expenses",v,"id=?",new String[]{String.valueOf(id)});} 
    public int deleteSideExpense(long id){return getWritableDatabase().delete("side_expenses","id=?",new String[]{String.valueOf(id)});} 
    public double totalSideExpenses(){return sum("side_expenses","amount");} 
    public Cursor sideExpenses(){return getReadableDatabase().query("side_expenses",null,null,null,null,null,"date DESC,id DESC");}
    /**
     * k is used as a column name of the single settings row. The default d is returned when that
     * row is missing or the value is null.
     */
    public String setting(String k,String d){Cursor c=getReadableDatabase().query("app_settings",new String[]{k},"id=1",null,null,null,null);String v=c.moveToFirst()&&c.getString(0)!=null?c.getString(0):d;c.close();return v;} 
    /**
     * Updates only row 1. If that row does not exist nothing is written, since no insert is
     * attempted.
     */
    public void setSetting(String k,String v){ContentValues c=new ContentValues();c.put(k,v);getWritableDatabase().update("app_settings",c,"id=1",null);} 
}
