/*
 * Keeps the local SQLite database "chef" for units, ingredients, inventory, recipes,
 * recipe-ingredient links and users, built on Android's SQLiteOpenHelper. When the database is
 * first created, onCreate drops any old tables, builds the schema, inserts the standard units and
 * then adds a sample recipe built from those units; onUpgrade adds a missing recipe column for
 * databases at version 1. Most public methods open the writable database themselves, while the
 * overloads that take an SQLiteDatabase reuse the handle passed in, which onCreate needs because
 * SQLiteOpenHelper does not allow getWritableDatabase to be called from inside onCreate. Reads
 * take Cursor columns by position, so they depend on the column order of each CREATE statement.
 */
package com.dordator.dineserve.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper
{

	/**
	 * Log tag used by getAllIngredients.
	 */
	private static final String logCatName = "DatabaseHelper";
	
	// Database Version
	private static final int DATABASE_VERSION = 2;

	// Database Name
	private static final String DATABASE_NAME = "chef";

	public DatabaseHelper(Context context)
	{
		// A null CursorFactory gives default cursors; the helper compares DATABASE_VERSION with
		// the stored version to decide whether onCreate or onUpgrade runs.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db)
	{
        // Dropping every table first means the create statements below always start from an empty
        // schema, even if tables of the same names are left in the file.
        db.execSQL("DROP TABLE IF EXISTS user");
        db.execSQL("DROP TABLE IF EXISTS unit");
        db.execSQL("DROP TABLE IF EXISTS standard_unit");
        db.execSQL("DROP TABLE IF EXISTS ingredients");
        db.execSQL("DROP TABLE IF EXISTS inventory");
        db.execSQL("DROP TABLE IF EXISTS "+Recipe.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS "+RecipeIngredient.TABLE_NAME);
        db.execSQL("PRAGMA foreign_keys=ON;");

		// Column positions read by getAllUnits and getUnit: 0 id, 1 name, 2 uuid, 3 is_volumetric,
		// 4 amount; the remaining columns are not read in this class.
		db.execSQL("CREATE TABLE unit (" +
							  "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							  "name TEXT NOT NULL, " +
                              "uuid TEXT," +
                              "is_volumetric BOOLEAN, " +
                              "amount REAL, " +
                              "volume decimal, " +
                              "volume_display_unit_id TEXT," +
                              "mass decimal," +
                              "mass_display_unit_id TEXT," +
                              "abstract BOOLEAN " +
							  ");");

		// Column positions read back by the ingredient methods: 0 id, 1 name, 2 unit_id, 3 notes,
		// 4 default_unit_uuid, 5 image_uri, 6 price.
		db.execSQL("CREATE TABLE ingredients " +
							  "( id INTEGER PRIMARY KEY AUTOINCREMENT," +
							  " name TEXT NOT NULL," +
							  " unit_id INTEGER," +
                              " notes TEXT," +
                              " default_unit_uuid TEXT," +
                              " image_uri TEXT," +
                              " price REAL," +
                              " FOREIGN KEY(unit_id) REFERENCES unit(id)" +
							  ");");

        // Positions 0 id, 1 amount, 2 timestamp, 3 last_updated, 4 ingredient_id, 5 unit_id; the
        // CHECK makes SQLite reject a row with amount -1, and the cascades remove inventory rows
        // whose ingredient or unit is deleted while foreign keys are on.
        db.execSQL("CREATE TABLE inventory (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                            " amount REAL NOT NULL, " +
                            " timestamp TEXT NOT NULL," +
                            " last_updated TEXT," +
                            " ingredient_id INTEGER NOT NULL," +
                            " unit_id INTEGER NOT NULL," +
                            "FOREIGN KEY(unit_id) REFERENCES unit(id) ON DELETE CASCADE," +
							"FOREIGN KEY(ingredient_id) REFERENCES ingredients(id) ON DELETE CASCADE," +
                            "CHECK (amount >=0)" +
							");"
                );

        db.execSQL("CREATE TABLE user (id INTEGER PRIMARY KEY AUTOINCREMENT, email TEXT, password TEXT);");

        // These two schemas come from constants in Recipe and RecipeIngredient, so their column
        // order is set there; getRecipe assumes recipe columns 0 id, 1 name, 2 notes, 3 image_uri.
        db.execSQL(Recipe.RECIPE_CREATE_QUERY);
		db.execSQL(RecipeIngredient.RECIPE_INGREDIENT_CREATE_QUERY);

        // Units must be inserted before the sample, because populateDBWWithSample picks units by
        // their position in the list read back here, using the same db handle.
        initializeUnits(db);
        populateDBWWithSample(getAllUnits(db), db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,int newVersion) {
		// Case 1 has no break and falls into default, so only a database at version 1 gets the
		// column check; any other old version changes nothing.
		switch(oldVersion) {
			case 1:
				//Check if the recipe table has the image_uri column and if it doesn't add the column
				Cursor c = db.rawQuery("SELECT * FROM recipe;", null);
				int c_index = c.getColumnIndex("image_uri");
				c.close();

				if (c_index == -1) {
					//First user running V2. Add column to recipe table
					db.execSQL("ALTER TABLE recipe ADD image_uri TEXT;");

				}
			default:
				break;
		}
	}

	/*
	* Must enable Foreign Key support for FK constraints to work, required for ON DELETE functionality
	*/
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		if (!db.isReadOnly()) {
			db.execSQL("PRAGMA foreign_keys=ON;");
		}
	}

	/**
	 * Builds one sample recipe with six ingredients. Units are chosen by index 10, 7 and 14 in the
	 * list, so the result depends on the count and insert order of the standard unit rows, and a
	 * list with fewer than 15 units throws IndexOutOfBoundsException. Each price is passed through
	 * ConversionModel.convertToBasePrice together with its chosen unit.
	 */
	public void populateDBWWithSample(List<Unit> unitList, SQLiteDatabase db){
		Ingredient tomatoes = new Ingredient("Tomatoes", "", unitList.get(10).id, ConversionModel.convertToBasePrice(2.48, unitList.get(10)));
		Ingredient garlic = new Ingredient("Garlic", "0.26 oz equivalent to 1 clove", unitList.get(10).id, ConversionModel.convertToBasePrice(1.50, unitList.get(10)));
		Ingredient white_bread = new Ingredient("White Bread", "", unitList.get(10).id, ConversionModel.convertToBasePrice(1.40, unitList.get(10)));
		Ingredient vinegar = new Ingredient("Vinegar", null, unitList.get(7).id, ConversionModel.convertToBasePrice(1.65, unitList.get(7)));
		Ingredient olive_oil = new Ingredient("Olive oil", null, unitList.get(7).id, ConversionModel.convertToBasePrice(7.50, unitList.get(7)));
		Ingredient salt = new Ingredient("Salt", null, unitList.get(14).id, ConversionModel.convertToBasePrice(3.49, unitList.get(14)));

		Recipe salmorejo = new Recipe("Salmarejo", "Chill the finished pur\u00e9e and then serve in a shallow bowl, garnished with ham and egg and accompanied by fresh bread.");
		// Reassigned to the re-read copy so that salmorejo.id holds the generated row id used by
		// every RecipeIngredient below.
		salmorejo = addRecipe(salmorejo, db);
		// Each addIngredient call inserts the ingredient and returns its generated id, which
		// becomes the first constructor argument, the value stored as owner.
		RecipeIngredient tomato_ri = new RecipeIngredient(addIngredient(tomatoes, db).id, salmorejo.id, 453.592, Unit.LB_ID);
		RecipeIngredient garlic_ri = new RecipeIngredient(addIngredient(garlic, db).id, salmorejo.id, 0.26, Unit.G_ID);
		RecipeIngredient white_bread_ri = new RecipeIngredient(addIngredient(white_bread, db).id, salmorejo.id, 50.0, Unit.G_ID);
		RecipeIngredient white_vinegar_ri = new RecipeIngredient(addIngredient(vinegar, db).id, salmorejo.id, 30.0, Unit.ML_ID);
		RecipeIngredient olive_oil_ri = new RecipeIngredient(addIngredient(olive_oil, db).id, salmorejo.id, 15.0, Unit.ML_ID);
		RecipeIngredient salt_ri = new RecipeIngredient(addIngredient(salt, db).id, salmorejo.id, 0.5, Unit.G_ID);
		// The link rows are inserted only after the recipe and all six ingredients exist, so each
		// owner and recipe_id points at a stored row.
		addRecipeIngredient(tomato_ri, db);
		addRecipeIngredient(garlic_ri, db);
		addRecipeIngredient(white_bread_ri, db);
		addRecipeIngredient(white_vinegar_ri, db);
		addRecipeIngredient(olive_oil_ri, db);
		addRecipeIngredient(salt_ri, db);
	}

	// ingredients table
	public void addIngredient(Ingredient ingredient) {
		// Writes name, notes, unit_id, image_uri and price; id is left to AUTOINCREMENT, and
		// SQLiteDatabase.insert returns -1 on failure, which is not checked here.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("name", ingredient.getName());
		values.put("notes", ingredient.getNotes()); // description
		values.put("unit_id", ingredient.getUnitID());
		values.put("image_uri", ingredient.image_uri);
		values.put("price", ingredient.price);

		// Inserting Row
		db.insert("ingredients", null, values);
	}

	// ingredients table
	public Ingredient addIngredient(Ingredient ingredient, SQLiteDatabase db) {

		// Overload used during onCreate. It inserts, then reads the row back by the returned row
		// id so the caller gets an Ingredient with its generated id; image_uri is not written, and
		// the returned object has a null image.
		ContentValues values = new ContentValues();
		values.put("name", ingredient.getName());
		values.put("notes", ingredient.getNotes()); // description
		values.put("unit_id", ingredient.getUnitID());
		values.put("price", ingredient.price);

		// Inserting Row
		long returnid = db.insert("ingredients", null, values);
		// In a table with an INTEGER PRIMARY KEY the row id returned by insert equals the id
		// column. If the insert fails, returnid is -1, no row matches, and the reads below throw
		// because the cursor has no current row.
		Cursor cursor = db.query("ingredients", null, "id = " + String.valueOf(returnid), null, null, null, null);

		cursor.moveToFirst();
		long id = cursor.getLong(0);
		long unitID = cursor.getLong(2);
		double price = cursor.getDouble(6);
		String name = cursor.getString(1);
		String notes = cursor.getString(3);

		cursor.close();
		return new Ingredient(id, name, notes, unitID, null, price);
	}

	// ingredients table
	public void updateIngredient(Ingredient ingredient) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		// The row is matched by the id in the WHERE clause; putting the same id into the values
		// leaves the key unchanged, and no row is changed when the id is absent.
		values.put("id", ingredient.getId());
		values.put("name", ingredient.getName());
		values.put("notes", ingredient.getNotes()); // description
		values.put("unit_id", ingredient.getUnitID());
		values.put("image_uri", ingredient.image_uri);
		values.put("price", ingredient.price);

		db.update("ingredients", values, "id=" + String.valueOf(ingredient.getId()), null);
	}

	// ingredients table
	public void deleteIngredient(Ingredient ingredient) {
		// With foreign keys on (see onOpen), deleting the ingredient also removes its inventory
		// rows through ON DELETE CASCADE.
		String deleteQuery = "DELETE FROM ingredients WHERE id=" + ingredient.id + ";";
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(deleteQuery);
	}

	// ingredients table
	public Ingredient getIngredient(long ID) {
		// Returns null when no row has this id.
		SQLiteDatabase db = this.getWritableDatabase();
		Ingredient ingredient = null;

		String selectQuery = "SELECT * FROM ingredients WHERE id = " + ID + ";";
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
			long id = cursor.getLong(0);
			long unitID = cursor.getLong(2);
			double price = cursor.getDouble(6);

			String name = cursor.getString(1);
			String notes = cursor.getString(3);
			ingredient = new Ingredient(id, name, notes, unitID, null, price);
			// The image column is read on its own, and any exception there is swallowed, so the
			// Ingredient is still returned with the image the constructor set.
			try {
				ingredient.image_uri = cursor.getString(5);
			} catch(Exception e) {}
		}
		cursor.close();

		return ingredient;
	}

	// ingredients table
	public List<Ingredient> getAllIngredients() {
		// Uses the five-argument constructor, so image_uri is not loaded for list entries; an
		// empty table gives an empty list.
		List<Ingredient> ingredients = new ArrayList<>();
		SQLiteDatabase db = this.getWritableDatabase();

		// Select All Query
		String selectQuery = "SELECT * FROM ingredients";

		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
			while(!cursor.isAfterLast()) {
				long id = cursor.getLong(0);
				long unitID = cursor.getLong(2);
				String name = cursor.getString(1);
				String notes = cursor.getString(3);
				double price = cursor.getDouble(6);
				Ingredient ingredient = new Ingredient(id, name, unitID, notes, price);

				ingredients.add(ingredient);
				cursor.moveToNext();
			}
		}
		cursor.close();

		Log.w(logCatName, "ingredients count: " + ingredients.size());
		return ingredients;
	}

	//unit table
	public void addUnit(Unit unit)
	{
		// Only the name column is set; the other unit columns stay null.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("name", unit.getName());
		db.insert("unit", null, values);
	}

	//unit table
	public List<Unit> getAllUnits() {
		// There is no ORDER BY, so the list comes back in the order SQLite returns rows;
		// populateDBWWithSample picks units by index from this order.
		Cursor cursor = getWritableDatabase().rawQuery("SELECT * FROM unit", null);

		List<Unit> list = new ArrayList<Unit>();

		if(cursor.moveToFirst()) {
			while(!cursor.isAfterLast()) {
				long id = cursor.getLong(0);
				String name = cursor.getString(1);
                String UUID = cursor.getString(2);
                int is_volumetric = cursor.getInt(3);
                double amount = cursor.getDouble(4);

				Unit su = new Unit(id, name, UUID, amount, is_volumetric);
				list.add(su);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}

    /**
     * Same reading as getAllUnits but on the handle passed in, so it can be used inside onCreate.
     */
    public List<Unit> getAllUnits(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT * FROM unit", null);

        List<Unit> list = new ArrayList<Unit>();

        if(cursor.moveToFirst()) {
            while(!cursor.isAfterLast()) {
                long id = cursor.getLong(0);
                String name = cursor.getString(1);
                String UUID = cursor.getString(2);
                int is_volumetric = cursor.getInt(3);
                double amount = cursor.getDouble(4);

                Unit su = new Unit(id, name, UUID, amount, is_volumetric);
                list.add(su);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return list;
    }

	/**
	 * Returns null for an unknown id. is_volumetric is not read here, unlike getAllUnits, because
	 * the four-argument Unit constructor is used.
	 */
	public Unit getUnit(long ID){
		Unit unit = null;
		SQLiteDatabase db = this.getWritableDatabase();

		Cursor cursor = db.rawQuery("SELECT * from unit WHERE id=" + ID, null);

		Log.w("GetUnit", "passed id: " + ID);
		Log.w("GetUnit", "Cursor count: " + cursor.getCount());

		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			long id = cursor.getLong(0);
			double amount = cursor.getDouble(4);
            String UUID = cursor.getString(2);
			String name = cursor.getString(1);
			unit = new Unit(id, name, UUID, amount);
		}
		cursor.close();

		return unit;
	}


    public void initializeUnits(SQLiteDatabase db) {
        // Runs each insert in array order, and that order decides the list positions used by
        // populateDBWWithSample.
        for (int i = 0; i < StandardUnit.INSERT_STANDARD_UNITS_QUERY.length; i++) {
            db.execSQL(StandardUnit.INSERT_STANDARD_UNITS_QUERY[i]);
        }
    }

	public List<Inventory> getInventoryForIngredientId(long id) {
		SQLiteDatabase database = this.getWritableDatabase();
		// ORDER BY id DESC lists the newest inserted entries first; column 3, last_updated, is
		// skipped when building each Inventory.
		Cursor cursor = database.rawQuery("SELECT * FROM inventory WHERE ingredient_id" +
								   "=" + id + " ORDER BY id DESC", null);
		List<Inventory> list = new ArrayList<Inventory>();
		if(cursor.moveToFirst()) {
			while(!cursor.isAfterLast()) {

				Inventory inventory = new Inventory(cursor.getLong(0), cursor.getDouble(1), cursor.getString(2), cursor.getLong(4), cursor.getLong(5));
				list.add(inventory);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}

	//inventory table
	public Inventory getLastInventoryForIngredientId(long id) {

		// Same query as getInventoryForIngredientId, but only the first row, the one with the
		// highest id, is turned into an Inventory; null when the ingredient has no inventory.
		SQLiteDatabase database = this.getWritableDatabase();
		Cursor cursor = database.rawQuery("SELECT * FROM inventory WHERE ingredient_id" +
								   "=" + id + " ORDER BY id DESC", null);
		Inventory inventory = null;
		if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
			long inv_id = cursor.getLong(0);
			double amount = cursor.getDouble(1);
			String timestamp = cursor.getString(2);
			long ingredient_id = cursor.getLong(4);
			long unit_id = cursor.getLong(5);
			inventory = new Inventory(inv_id, amount, timestamp, ingredient_id, unit_id);
		}
		cursor.close();

		return inventory;
	}

	//inventory table
	public void addInventory(Inventory inventory) {
		// last_updated is left null. A negative amount fails the CHECK constraint, insert returns
		// -1 and nothing is reported to the caller.
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("amount", inventory.getAmount());
		values.put("timestamp", inventory.getTimeStamp());
		values.put("ingredient_id", inventory.getIngredient_id());
		values.put("unit_id", inventory.getUnit_id());
		database.insert("inventory", null, values);

	}

	//recipe table
	public Recipe addRecipe(Recipe recipe) {
		// Stores image_uri, but the re-read uses only id, name and notes, so the returned Recipe
		// has the generated id and no image.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		String[] recipeColumns = {"id", "name", "notes"};
		values.put("name", recipe.name);
		values.put("notes", recipe.notes);
		values.put("image_uri", recipe.imageUri);

		long returnid = db.insert(Recipe.TABLE_NAME, null, values);
		Cursor cursor = db.query(Recipe.TABLE_NAME, recipeColumns, "id = " + String.valueOf(returnid), null, null, null, null);
		cursor.moveToFirst();
		Recipe recipe1 = new Recipe(cursor.getLong(0), cursor.getString(1), cursor.getString(2));
		cursor.close();

		return recipe1;
	}

	public Recipe addRecipe(Recipe recipe, SQLiteDatabase db) {

		// Overload for onCreate on the given handle; image_uri is not written, and the returned
		// copy carries the generated id.
		ContentValues values = new ContentValues();
		String[] recipeColumns = {"id", "name", "notes"};
		values.put("name", recipe.name);
		values.put("notes", recipe.notes);

		long returnid = db.insert(Recipe.TABLE_NAME, null, values);
		Cursor cursor = db.query(Recipe.TABLE_NAME, recipeColumns, "id = " + String.valueOf(returnid), null, null, null, null);
		cursor.moveToFirst();
		Recipe recipe1 = new Recipe(cursor.getLong(0), cursor.getString(1), cursor.getString(2));
		cursor.close();

		return recipe1;
	}

	public Recipe updateRecipe(Recipe recipe) {
		SQLiteDatabase db = this.getWritableDatabase();

		// After the update the row is read back with all four columns; if no row has this id, the
		// cursor is empty and the recipe passed in is returned unchanged.
		ContentValues values = new ContentValues();
		String[] recipeColumns = {"id", "name", "notes", "image_uri"};
		values.put("id", recipe.id);
		values.put("name", recipe.name);
		values.put("notes", recipe.notes);
		values.put("image_uri", recipe.imageUri);

		db.update(Recipe.TABLE_NAME, values, "id=" + String.valueOf(recipe.id), null);
		Cursor cursor = db.query(Recipe.TABLE_NAME, recipeColumns, "id = " + recipe.id, null, null, null, null);
		if(cursor.moveToFirst()) {
			recipe = new Recipe(cursor.getLong(0), cursor.getString(1), cursor.getString(2));
			recipe.imageUri = cursor.getString(3);
		}
		cursor.close();

		return recipe;
	}

	//recipe table
	public void deleteRecipe(Recipe recipe) {
		// Only the recipe row is deleted here; any removal of its recipe_ingredient rows depends
		// on constraints in RecipeIngredient's create query.
		SQLiteDatabase db = this.getWritableDatabase();
		long recipeId = recipe.id;
		String deleteQuery = "DELETE FROM recipe WHERE id=" + recipeId + ";";
		db.execSQL(deleteQuery);
	}

	//recipe table
	public Recipe getRecipe(long ID){
		// Returns null for an unknown id.
		Recipe recipe = null;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT * from recipe WHERE id=" + ID, null);

		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			long id = cursor.getLong(0);
			String name = cursor.getString(1);
			String notes = cursor.getString(2);
            String imageUri = cursor.getString(3);

			// An empty notes string is stored back as null, so "" and a missing value look the
			// same to callers.
			if (notes == null || notes.isEmpty()) {notes = null;}
			recipe = new Recipe(id, name, notes);
            recipe.imageUri = imageUri;
		}
		cursor.close();

		return recipe;
	}

	//recipe table
	public List<Recipe> getAllRecipes() {
		// Each Recipe gets only id, name and notes; imageUri is not loaded for list entries.
		Cursor cursor = getWritableDatabase().rawQuery("SELECT * FROM recipe", null);
		List<Recipe> list = new ArrayList<Recipe>();
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				Recipe r = new Recipe(cursor.getLong(0), cursor.getString(1), cursor.getString(2));
				list.add(r);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}

	//rec ing table
	public void addRecipeIngredient(RecipeIngredient recipeIngredient)
	{
		// owner holds the ingredient id, as populateDBWWithSample shows and
		// getRecipeIngredientsForIngredientId queries; id is left to the table.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("owner", recipeIngredient.owner);
		values.put("recipe_id", recipeIngredient.recipeId);
		values.put("amount", recipeIngredient.amount);
		values.put("display_unit_id", recipeIngredient.display_unit_id);
		db.insert("recipe_ingredient", null, values);
	}

	/**
	 * Same insert on a given handle, used while onCreate builds the sample recipe.
	 */
	public void addRecipeIngredient(RecipeIngredient recipeIngredient, SQLiteDatabase db) {

		ContentValues values = new ContentValues();
		values.put("owner", recipeIngredient.owner);
		values.put("recipe_id", recipeIngredient.recipeId);
		values.put("amount", recipeIngredient.amount);
		values.put("display_unit_id", recipeIngredient.display_unit_id);
		db.insert("recipe_ingredient", null, values);
	}

	/**
	 * Matches on the link's own id, not on the recipe or the ingredient;
	 * deleteRecipeIngredientForId runs the same statement when only the id is known.
	 */
	public void deleteRecipeIngredient(RecipeIngredient recipeIngredient) {
		SQLiteDatabase db = this.getWritableDatabase();
		String deleteQuery = "DELETE FROM recipe_ingredient WHERE id=" + recipeIngredient.id + ";";
		db.execSQL(deleteQuery);
	}

	public void deleteRecipeIngredientForId(long id) {
		SQLiteDatabase db = this.getWritableDatabase();
		String deleteQuery = "DELETE FROM recipe_ingredient WHERE id=" + id + ";";
		db.execSQL(deleteQuery);
	}

	public void updateRecipeIngredient(RecipeIngredient recipeIngredient) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("owner", recipeIngredient.owner);
		values.put("recipe_id", recipeIngredient.recipeId);
		values.put("amount", recipeIngredient.amount);
		values.put("display_unit_id", recipeIngredient.display_unit_id);
		// The row is matched by recipeIngredient.id; owner, recipe_id, amount and display_unit_id
		// are all overwritten.
		db.update("recipe_ingredient", values, "id=" + String.valueOf(recipeIngredient.id), null);
	}

	//rec ing table
	public List<RecipeIngredient> getRecipeIngredientsForRecipeId(long id)
	{
		SQLiteDatabase database = this.getWritableDatabase();
		// Columns 0 to 4 are passed by position to the RecipeIngredient constructor, so they must
		// follow the column order in RecipeIngredient's create query.
		Cursor cursor = database.rawQuery("SELECT * FROM recipe_ingredient WHERE recipe_id=" + id, null);
		List<RecipeIngredient> list = new ArrayList<RecipeIngredient>();

		// moveToFirst returns false on an empty result, so no matching rows gives an empty list.
		if(cursor.moveToFirst() && cursor.getCount()>0) {
			while(!cursor.isAfterLast()) {
				RecipeIngredient ri = new RecipeIngredient(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2), cursor.getDouble(3), cursor.getLong(4));
				list.add(ri);
				cursor.moveToNext();
			}
		}
		cursor.close();

		return list;
	}

	//rec ing table
	public List<RecipeIngredient> getRecipeIngredientsForIngredientId(long id)
	{
		SQLiteDatabase database = this.getWritableDatabase();
		// Selects the links whose owner is the given ingredient id, read by the same column
		// positions as getRecipeIngredientsForRecipeId.
		Cursor cursor = database.rawQuery("SELECT DISTINCT * FROM recipe_ingredient WHERE owner=" + id, null);
		List<RecipeIngredient> list = new ArrayList<RecipeIngredient>();

		if(cursor.moveToFirst() && cursor.getCount()>0) {
			while(!cursor.isAfterLast()) {
				RecipeIngredient ri = new RecipeIngredient(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2), cursor.getDouble(3), cursor.getLong(4));
				list.add(ri);
				cursor.moveToNext();
			}
		}
		cursor.close();

		return list;
	}

	//user table
	public void addUser(User user) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		// An id is written only when the User has one; otherwise AUTOINCREMENT assigns it. An
		// insert that fails, such as one with an id already in use, is only logged.
		if (user.getId() != null) {
			values.put("id", user.getId());
		}
		values.put("email", user.getEmail());
		values.put("password", user.getPassword());

		// Inserting Row
		if (db.insert("user", null, values) == -1) {
			Log.w(this.getClass().toString(), "Error occurred adding user " + user.getId() + " to DB");
		}
	}

	//user table
	public User getUser(User user) {
		SQLiteDatabase db = this.getWritableDatabase();

		User returnUser = null;

		// Select User
		String selectQuery = "SELECT * FROM user WHERE id=?;";
		// The id is passed as a bound argument, and all three columns, id included, are read back
		// as strings for the User constructor. Returns null when no user has this id.
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(user.getId()) });
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			returnUser = new User(cursor.getString(0), cursor.getString(1), cursor.getString(2));
		}
		cursor.close();

		return returnUser;
	}

	/**
	 * Steps the cursor to after its last row and does not close it; the caller still owns and
	 * closes the cursor.
	 */
	public void logCursor(Cursor cursor) {
		Log.w(this.getClass().toString(), "logCursor: count: " + cursor.getCount());
		if (cursor.moveToFirst()) {
			while(!cursor.isAfterLast()) {
				// Column 2 is read as a double whatever the query, so it fits cursors whose third
				// column is numeric.
				Log.w("LogCursor", cursor.getString(0) + " " + cursor.getString(1) + " " + cursor.getDouble(2));
				cursor.moveToNext();
			}
		}
	}

	/**
	 * Runs any caller-supplied query; the returned cursor stays open and the caller must close it.
	 */
	public Cursor getCursorWithQuery(String query) {
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		return cursor;
	}

	public void closeDB() {
		// getReadableDatabase normally returns the same connection the writable calls use, so this
		// closes it; the next getWritableDatabase call opens it again.
		SQLiteDatabase db = this.getReadableDatabase();
		if(db !=null && db.isOpen())
			db.close();
	}
}
