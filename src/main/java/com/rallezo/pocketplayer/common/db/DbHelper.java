/*
 * Wraps ORMLite DAO calls for counting, creating, updating, deleting and querying rows of any
 * entity class. Each call opens a new SQLiteHelperOrm, gets the DAO for the class passed in (or
 * for the runtime class of the object passed in), and closes the helper in finally. No state is
 * kept between calls, so the methods can be called in any order. An SQLException is caught and
 * logged or printed, and the caller gets a fallback instead: 0 from count, -1 from writes, null
 * from single-row lookups and from the two query(T ...) methods, and an empty list from the other
 * list queries.
 */
package com.rallezo.pocketplayer.common.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.rallezo.pocketplayer.common.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * T is the entity type and ID its id type. ID is not checked against the entity's real id field,
 * and queryById sidesteps it by getting a String-keyed DAO.
 */
public class DbHelper<T, ID> {

    /**
     * Returns the row count from countOf, with the long result narrowed to int by the cast. A
     * failed query also returns 0, so 0 alone does not tell an empty table from a failure.
     */
    public int count(Class<T> cls) {
        SQLiteHelperOrm db = new SQLiteHelperOrm();
        try {
            Dao<T, ID> dao = db.getDao(cls);
            return (int) dao.countOf();
        } catch (SQLException e) {
            Logger.e("DbHelper","count",e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return 0;
    }

    public int create(T cls) {
        SQLiteHelperOrm db = new SQLiteHelperOrm();
        try {
            // The DAO is chosen by the object's runtime class, so passing a subclass instance
            // looks up the DAO for that subclass. Returns the rows inserted, or -1 on failure.
            Dao<T, ID> dao = db.getDao((Class<T>) cls.getClass());
            return dao.create(cls);
        } catch (SQLException e) {
            Logger.e("DbHelper","create",e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return -1;
    }

    public int createOrUpdate(T cls) {
        SQLiteHelperOrm db = new SQLiteHelperOrm();
        try {
            Dao<T, ID> dao = db.getDao((Class<T>) cls.getClass());
            // createOrUpdate inserts when no row has the object's id and updates that row
            // otherwise. Only the changed-line count from its status is returned.
            return dao.createOrUpdate(cls).getNumLinesChanged();
        } catch (SQLException e) {
            Logger.e("DbHelper","createOrUpdate",e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return -1;
    }

    public int remove(T cls) {
        SQLiteHelperOrm db = new SQLiteHelperOrm();
        try {
            Dao<T, ID> dao = db.getDao((Class<T>) cls.getClass());
            // Deletes the row matching the object's id and returns how many rows were deleted.
            return dao.delete(cls);
        } catch (SQLException e) {
            Logger.e("DbHelper","remove",e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return -1;
    }

    public int remove(Class<T> cls, ID arg) {
        SQLiteHelperOrm db = new SQLiteHelperOrm();
        try {
            Dao<T, ID> dao = db.getDao(cls);
            // Returns the rows deleted, which is 0 when no row has that id. The log message
            // carries the class name and id.
            return dao.deleteById(arg);
        } catch (SQLException e) {
            Logger.e("DbHelper","remove("+cls.getName()+","+arg+")" , e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return -1;
    }

    public int removeByIDs(Class<T> cls, ID[] ids) {
        SQLiteHelperOrm db = new SQLiteHelperOrm();
        try {
            // A null or empty array returns -1 before any DAO is fetched, which is the same value
            // a failed delete returns.
            if (ids != null && ids.length >=1) {
                Dao<T, ID> dao = db.getDao(cls);
                return dao.deleteIds(Arrays.asList(ids));
            } else {
                return -1;
            }
        } catch (SQLException e) {
            Logger.e("DbHelper","remove("+cls.getName()+","+Arrays.toString(ids)+")" , e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return -1;
    }

    public int remove(Collection<T> dataList) {
        SQLiteHelperOrm db = new SQLiteHelperOrm();
        try {
            if (dataList != null && !dataList.isEmpty()) {
                // The DAO comes from the first element's runtime class, so every element is
                // treated as that entity type and deleted from its table.
                Class<?> dataListClass = dataList.iterator().next().getClass();
                Dao<T, ID> dao = db.getDao((Class<T>) dataListClass);
                return dao.delete(dataList);
            } else {
                return -1;
            }
        } catch (SQLException e) {
            Logger.e("DbHelper","remove",e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return -1;
    }

    public int update(Class<T> cls, HashMap<String, Object> list,
            String update_where_eq_key, Object update_where_eq_value) {
        SQLiteHelperOrm db = new SQLiteHelperOrm();
        try {
            Dao<T, ID> dao = db.getDao(cls);
            UpdateBuilder<T, ID> updateBuilder = dao
                    .updateBuilder();
            // Every map entry sets one column, and all of them apply only to rows whose
            // update_where_eq_key column equals update_where_eq_value. For example, the map {a: 0}
            // with key id and value 5 becomes UPDATE ... SET a = 0 WHERE id = 5. Returns the
            // number of rows updated.
            updateBuilder.where().eq(update_where_eq_key,
                    update_where_eq_value);
            for (String key : list.keySet()) {
                updateBuilder.updateColumnValue(key, list.get(key));
            }
            return updateBuilder.update();
        } catch (SQLException e) {
            Logger.e("DbHelper","update",e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return -1;
    }

    public int update(T data) {
        SQLiteHelperOrm db = new SQLiteHelperOrm();
        try {
            Dao<T, ID> dao = db.getDao((Class<T>) data.getClass());
            // Writes every mapped column of the object onto the row with the same id.
            return dao.update(data);
        } catch (SQLException e) {
            Logger.e("DbHelper","update",e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return -1;
    }

    public List<T> queryForAll(Class<T> cls) {
        SQLiteHelperOrm db = new SQLiteHelperOrm();
        try {
            Dao<T, ID> dao = db.getDao(cls);
            // Returns all rows, or an empty list rather than null on failure.
            return dao.queryForAll();
        } catch (SQLException e) {
            Logger.e("DbHelper","queryForAll",e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return new ArrayList<T>();
    }

    public T queryById(Class<T> cls , String id) {
        SQLiteHelperOrm db = new SQLiteHelperOrm();
        try {
            // Uses a String-keyed DAO whatever ID is, so the string is passed to queryForId as the
            // id. Returns null when no row matches or the query fails.
            Dao<T, String> dao = db.getDao(cls);
            return dao.queryForId(id);
        } catch (SQLException e) {
            Logger.e("DbHelper","queryForAll",e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return null;
    }

    public List<T> queryForAllOrderby(Class<T> cls, String orderbyColumn) {
    	// Defaults to descending order, because isAsc is false.
    	return queryForAllOrderby(cls, orderbyColumn, false);
    }

    public List<T> queryForAllOrderby(Class<T> cls, String orderbyColumn, boolean isAsc) {
        SQLiteHelperOrm db = new SQLiteHelperOrm();
        try {
            Dao<T, ID> dao = db.getDao(cls);
            QueryBuilder<T, ID> queryBuilder = dao.queryBuilder();
            queryBuilder.orderBy(orderbyColumn, isAsc);
            return dao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            Logger.e("DbHelper","queryForAllOrderby",e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return new ArrayList<T>();
    }

    public List<T> queryForAllOrderby(Class<T> cls, String eqName,Object eqValue, String orderbyColumn, boolean isAsc) {
        SQLiteHelperOrm db = new SQLiteHelperOrm();
        try {
            Dao<T, ID> dao = db.getDao(cls);
            QueryBuilder<T, ID> queryBuilder = dao.queryBuilder();
            // orderBy is set before where(), which works because the builder assembles the SQL
            // only at prepare(). The result is the rows where eqName equals eqValue, sorted by
            // orderbyColumn.
            queryBuilder.orderBy(orderbyColumn, isAsc);
            queryBuilder.where().eq(eqName, eqValue);
            return dao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            Logger.e("DbHelper","queryForAllOrderby",e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return new ArrayList<T>();
    }

    public List<T> queryForAll(Class<T> cls, String field_name,
            Object field_value) {
        SQLiteHelperOrm db = new SQLiteHelperOrm();
        try {
            Dao<T, ID> dao = db.getDao(cls);
            // queryForEq returns every row whose field_name column equals field_value, or an empty
            // list if none match.
            return dao.queryForEq(field_name, field_value);
        } catch (SQLException e) {
            Logger.e("DbHelper","queryForAll", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return new ArrayList<T>();
    }

    public List<T> queryForAll(Class<T> cls, long limit) {
        SQLiteHelperOrm db = new SQLiteHelperOrm();
        try {
            Dao<T, ID> dao = db.getDao(cls);
            // Returns up to limit rows in the order the database yields them. A failure prints the
            // stack trace instead of going through Logger, and the method returns an empty list.
            return dao.queryBuilder().limit(limit).query();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return new ArrayList<T>();
    }

    public List<T> queryForAll(Class<T> cls, long limit,String orderbyname,boolean asc) {
        SQLiteHelperOrm db = new SQLiteHelperOrm();
        try {
            Dao<T, ID> dao = db.getDao(cls);
            // a limit of -1 means no limit
            if (limit == -1) {
            	return dao.queryBuilder().orderBy(orderbyname, asc).query();
            } else {
            	// Any value other than -1 is used as the cap after sorting; for example, 20 gives
            	// the first 20 sorted rows.
            	return dao.queryBuilder().orderBy(orderbyname, asc).limit(limit).query();	
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return new ArrayList<T>();
    }

    public List<T> queryForAll(Class<T> cls,
            HashMap<String, Object> list, String between_name,
            Object start_value, Object end_value, long limit) {
        SQLiteHelperOrm db = new SQLiteHelperOrm();
        try {
            Dao<T, ID> dao = db.getDao(cls);
            QueryBuilder<T, ID> qBuilder = dao.queryBuilder();
            Where<T, ID> where = qBuilder.where();
            // Each map entry adds an eq condition followed by and(), so the between clause always
            // closes the chain. For example, {type: 1} with between_name time and bounds 10 and 20
            // gives WHERE type = 1 AND time BETWEEN 10 AND 20. With an empty map, only the between
            // condition is applied.
            for (String key : list.keySet()) {
                where.eq(key, list.get(key)).and();
            }
            where.between(between_name, start_value, end_value);
            // A limit of 0 or below leaves the result uncapped.
            if (limit > 0) {
                qBuilder.limit(limit);
            }
            PreparedQuery<T> query = qBuilder.prepare();
            return dao.query(query);
        } catch (SQLException e) {
            Logger.e("DbHelper","queryForAll", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return new ArrayList<T>();
    }

    public T query(Class<T> cls, String field_name, Object field_value) {
        SQLiteHelperOrm db = new SQLiteHelperOrm();
        try {
            Dao<T, ID> dao = db.getDao(cls);
            // Only the first matching row is returned and any others are dropped. A null result
            // means either no match or a failed query.
            List<T> list = dao.queryForEq(field_name, field_value);
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (SQLException e) {
            Logger.e("DbHelper","count", e);
        } finally {
            if (db != null)
                db.close();
        }
        return null;
    }

    public T query(Class<T> cls, ID id) {
        SQLiteHelperOrm db = new SQLiteHelperOrm();
        try {
            Dao<T, ID> dao = db.getDao(cls);
            // Looks up the row by its typed id. Returns null when the row is absent or the query
            // fails.
            return dao.queryForId(id);
        } catch (SQLException e) {
            Logger.e("DbHelper","query", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return null;
    }

    public List<T> query(T data, Long start, int limit) {
        SQLiteHelperOrm db = new SQLiteHelperOrm();
        try {
            // The example object only selects the DAO; its field values are not used as filters,
            // so this pages through the whole table. Returns null on failure, where the list
            // queries above return an empty list.
            Dao<T, ID> dao = db.getDao((Class<T>) data.getClass());
            QueryBuilder<T, ID> qBuilder = dao.queryBuilder();
            // The offset skips the first start rows, and limit caps the page at limit rows.
            qBuilder.offset(start);
            qBuilder.limit((long) limit);
            return qBuilder.query();
        } catch (SQLException e) {
            Logger.e("DbHelper","query(T t, Long start, int limit)", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return null;
    }

    public List<T> query(T data) {
        SQLiteHelperOrm db = new SQLiteHelperOrm();
        try {
            Dao<T, ID> dao = db.getDao((Class<T>) data.getClass());
            // queryForMatching ANDs together every field of data that is not at its default value
            // (null, 0, false), so a mostly empty example matches broadly. Returns null on
            // failure.
            return dao.queryForMatching(data);
        } catch (SQLException e) {
            Logger.e("DbHelper","query(T t)", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return null;
    }
}
