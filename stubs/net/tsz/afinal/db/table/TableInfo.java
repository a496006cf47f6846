package net.tsz.afinal.db.table;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the working replacement for afinal's database (afinal is not served by the registries
 * here): the table of an entity class, its name (@Table, else the class name with '.' as '_'),
 * its key field (@Id, else "id") and its columns (the other instance fields).
 */
public class TableInfo {
	private static final Map<Class<?>, TableInfo> TABLES = new HashMap<Class<?>, TableInfo>();
	private final String tableName;
	private Field id;
	private final List<Field> fields = new ArrayList<Field>();
	private boolean checkDatabese;

	private TableInfo(Class<?> clazz) {
		Table table = clazz.getAnnotation(Table.class);
		tableName = table != null ? table.name() : clazz.getName().replace('.', '_');
		for (Field f : clazz.getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())) {
				continue;
			}
			f.setAccessible(true);
			if (f.isAnnotationPresent(Id.class) || id == null && f.getName().equals("id")) {
				id = f;
			}
			fields.add(f);
		}
	}

	public static synchronized TableInfo get(Class<?> clazz) {
		TableInfo info = TABLES.get(clazz);
		if (info == null) {
			info = new TableInfo(clazz);
			TABLES.put(clazz, info);
		}
		return info;
	}

	public String getTableName() {
		return tableName;
	}

	public Field getId() {
		return id;
	}

	public List<Field> getFields() {
		return fields;
	}

	public boolean isCheckDatabese() {
		return checkDatabese;
	}

	public void setCheckDatabese(boolean checkDatabese) {
		this.checkDatabese = checkDatabese;
	}
}
