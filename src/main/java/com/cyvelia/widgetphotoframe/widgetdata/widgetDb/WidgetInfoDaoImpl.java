/*
 * Stores and reads widget settings rows in the WidgetInfoModel table through Room. Every update,
 * delete and single-row lookup is keyed by the widId column, not the id column. The constructor
 * prepares one insertion adapter and eleven shared statements against the given RoomDatabase; each
 * write method acquires its statement, binds values by position, runs it inside a transaction and
 * releases it in a finally block. The three read methods build a pooled query, map each cursor row
 * column by column into a new WidgetInfoModel, and close the cursor and release the query on every
 * exit path. Booleans are stored as 1 or 0 and read back as true for any nonzero value.
 */
package com.cyvelia.widgetphotoframe.widgetdata.widgetDb;

import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Every public method does its database work synchronously on the calling thread. The write
 * methods discard the affected-row count, so a call for a widId that has no row changes nothing
 * and signals nothing.
 */
public final class WidgetInfoDaoImpl implements WidgetInfoDao {
  /**
   * The single database that every statement, transaction and query in this class runs against; it
   * is supplied once in the constructor and never replaced.
   */
  private final RoomDatabase __db;

  /**
   * Builds and binds the INSERT for a whole WidgetInfoModel; insert is its only user in this
   * class.
   */
  private final androidx.room.EntityInsertionAdapter<WidgetInfoModel> __insertionAdapterOfWidgetInfoModel;

  /**
   * Each SharedSQLiteStatement field wraps one fixed statement keyed by widId. The query built for
   * a field in the constructor, not the field's name, decides which columns it writes, so check
   * its createQuery before reusing a field for a new method.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateWidgetInfo;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfUpdateMode;

  private final SharedSQLiteStatement __preparedStmtOfUpdateNextItem;

  private final SharedSQLiteStatement __preparedStmtOfUpdatePreVisibleItem;

  private final SharedSQLiteStatement __preparedStmtOfUpdateImageList;

  private final SharedSQLiteStatement __preparedStmtOfUpdateRotation;

  private final SharedSQLiteStatement __preparedStmtOfUpdateShowLoading;

  private final SharedSQLiteStatement __preparedStmtOfUpdateFlipManually;

  private final SharedSQLiteStatement __preparedStmtOfUpdateActive;

  private final SharedSQLiteStatement __preparedStmtOfUpdateCopyNameCount;

  public WidgetInfoDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // The adapter's createQuery and bind must stay in step, because the column list fixes what
    // each position means: position 1 is id, position 6 is imageList and position 21 is
    // copyNameCount. Adding or reordering a column needs both methods changed together.
    this.__insertionAdapterOfWidgetInfoModel = new androidx.room.EntityInsertionAdapter<WidgetInfoModel>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a model built with id 0 leaves the key to
        // the table's own rules, while any other id is written as given. OR ABORT makes a
        // constraint clash, such as a duplicate key, fail the statement with an exception instead
        // of replacing the existing row.
        return "INSERT OR ABORT INTO `WidgetInfoModel` (`id`,`widId`,`radius`,`rotation`,`space`,`imageList`,`visibleItem`,`nextItem`,`preVisibleItem`,`preItem`,`intervalMillis`,`widWidth`,`widHeight`,`isNextOrPre`,`isClick`,`mode`,`flipManually`,`showLoading`,`isActive`,`collectionName`,`copyNameCount`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WidgetInfoModel entity) {
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getWidId());
        stmt.bindLong(3, entity.getRadius());
        stmt.bindLong(4, entity.getRotation());
        stmt.bindLong(5, entity.getSpace());
        // A nullable text column is bound as SQL NULL rather than passed to bindString; the same
        // pattern follows for nextItem, preItem and collectionName.
        if (entity.getImageList() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, entity.getImageList());
        }
        stmt.bindLong(7, entity.getVisibleItem());
        if (entity.getNextItem() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, entity.getNextItem());
        }
        stmt.bindLong(9, entity.getPreVisibleItem());
        if (entity.getPreItem() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, entity.getPreItem());
        }
        stmt.bindLong(11, entity.getIntervalMillis());
        stmt.bindLong(12, entity.getWidWidth());
        stmt.bindLong(13, entity.getWidHeight());
        // Booleans are stored as 1 for true and 0 for false; the readers below turn any nonzero
        // value back into true.
        final int _tmp;
        _tmp = entity.isNextOrPre() ? 1 : 0;
        stmt.bindLong(14, _tmp);
        final int _tmp_1;
        _tmp_1 = entity.isClick() ? 1 : 0;
        stmt.bindLong(15, _tmp_1);
        stmt.bindLong(16, entity.getMode());
        final int _tmp_2;
        _tmp_2 = entity.isFlipManually() ? 1 : 0;
        stmt.bindLong(17, _tmp_2);
        final int _tmp_3;
        _tmp_3 = entity.getShowLoading() ? 1 : 0;
        stmt.bindLong(18, _tmp_3);
        final int _tmp_4;
        _tmp_4 = entity.isActive() ? 1 : 0;
        stmt.bindLong(19, _tmp_4);
        if (entity.getCollectionName() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, entity.getCollectionName());
        }
        stmt.bindLong(21, entity.getCopyNameCount());
      }
    };
    // Rewrites eight settings columns of one widget in a single statement. visibleItem, nextItem,
    // preItem, preVisibleItem, the size columns, isNextOrPre, isClick, isActive, collectionName
    // and copyNameCount keep their stored values.
    this.__preparedStmtOfUpdateWidgetInfo = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE WidgetInfoModel SET imageList=?, radius=? , rotation=?, mode=?, space=?, intervalMillis=?, flipManually=?, showLoading=? WHERE widId=?";
        return _query;
      }
    };
    // Removes every row whose widId matches, so if several rows were inserted with the same widId,
    // all of them go.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM WidgetInfoModel WHERE widId=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateMode = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // This is the statement updateVisibleItem uses, and it writes only the visibleItem column.
        final String _query = "UPDATE WidgetInfoModel SET visibleItem=? WHERE widId=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateNextItem = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE WidgetInfoModel SET nextItem=? WHERE widId=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdatePreVisibleItem = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE WidgetInfoModel SET preVisibleItem=? WHERE widId=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateImageList = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // This is the statement updatePreItem uses, and it writes only the preItem column.
        // imageList itself is set by the insert and by updateWidgetInfo.
        final String _query = "UPDATE WidgetInfoModel SET preItem=? WHERE widId=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateRotation = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // This is the statement updateSize uses, and it writes widWidth and widHeight. The
        // rotation column is untouched.
        final String _query = "UPDATE WidgetInfoModel SET widWidth=?, widHeight=? WHERE widId=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateShowLoading = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // This is the statement updateNextOrPre uses, and it writes only the isNextOrPre column.
        final String _query = "UPDATE WidgetInfoModel SET isNextOrPre=? WHERE widId=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateFlipManually = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // This is the statement updateClick uses, and it writes only the isClick column.
        final String _query = "UPDATE WidgetInfoModel SET isClick=? WHERE widId=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateActive = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE WidgetInfoModel SET isActive=? WHERE widId=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateCopyNameCount = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE WidgetInfoModel SET copyNameCount=? WHERE widId=?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final WidgetInfoModel widgets) {
    // Throws if called from within a Room suspending transaction, which a blocking call like this
    // one must not use.
    __db.assertNotSuspendingTransaction();
    // The insert runs in its own transaction. If the adapter throws, for example on an OR ABORT
    // conflict, setTransactionSuccessful is skipped, and endTransaction in the finally block rolls
    // the insert back before the exception reaches the caller.
    __db.beginTransaction();
    try {
      __insertionAdapterOfWidgetInfoModel.insert(widgets);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(final int widId) {
    __db.assertNotSuspendingTransaction();
    // Values are bound before the transaction begins, so a binding failure leaves no transaction
    // open.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, widId);
    __db.beginTransaction();
    try {
      // Zero matching rows is not an error; the affected-row count returned here is dropped.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction, so the shared statement stays with this call until its
      // transaction has closed.
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public void updateVisibleItem(final int widId, final int visibleItem) {
    __db.assertNotSuspendingTransaction();
    // visibleItem is bound to the first placeholder and widId to the second, matching the
    // SET-then-WHERE order of the query. For example, updateVisibleItem(7, 3) sets visibleItem to
    // 3 on the row with widId 7; swapping the two binds would instead target widId 3.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMode.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, visibleItem);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, widId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateMode.release(_stmt);
    }
  }

  @Override
  public void updateNextItem(final int widId, final String nextItem) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateNextItem.acquire();
    int _argIndex = 1;
    // A null nextItem clears the column to SQL NULL rather than leaving the old value in place.
    if (nextItem == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, nextItem);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, widId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateNextItem.release(_stmt);
    }
  }

  @Override
  public void updatePreVisibleItem(final int widId, final int visibleItem) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePreVisibleItem.acquire();
    int _argIndex = 1;
    // The argument named visibleItem is written to the preVisibleItem column; the visibleItem
    // column is left as it was.
    _stmt.bindLong(_argIndex, visibleItem);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, widId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdatePreVisibleItem.release(_stmt);
    }
  }

  @Override
  public void updatePreItem(final int widId, final String preItem) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateImageList.acquire();
    int _argIndex = 1;
    // A null preItem stores SQL NULL, which the readers below hand back as a null string.
    if (preItem == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, preItem);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, widId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateImageList.release(_stmt);
    }
  }

  @Override
  public void updateSize(final int widId, final int widWidth, final int widHeight) {
    __db.assertNotSuspendingTransaction();
    // Width goes to placeholder 1, height to 2 and widId to 3. For example, updateSize(5, 300,
    // 150) sets widWidth to 300 and widHeight to 150 on the widget with widId 5.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateRotation.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, widWidth);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, widHeight);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, widId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateRotation.release(_stmt);
    }
  }

  @Override
  public void updateNextOrPre(final int widId, final boolean showLoading) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateShowLoading.acquire();
    int _argIndex = 1;
    final int _tmp;
    // The showLoading argument becomes 1 or 0 in the isNextOrPre column. The showLoading column
    // itself is written only by insert and updateWidgetInfo.
    _tmp = showLoading ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, widId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateShowLoading.release(_stmt);
    }
  }

  @Override
  public void updateClick(final int widId, final boolean click) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFlipManually.acquire();
    int _argIndex = 1;
    final int _tmp;
    // click becomes 1 or 0 in isClick. The flipManually column is written only by insert and
    // updateWidgetInfo.
    _tmp = click ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, widId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateFlipManually.release(_stmt);
    }
  }

  @Override
  public void updateWidgetInfo(final int widId, final String imageList, final int radius,
      final int rotation, final int mode, final int space, final long intervalMillis,
      final boolean flipManually, final boolean showLoading) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateWidgetInfo.acquire();
    int _argIndex = 1;
    // A null imageList clears the stored list instead of keeping it, so a call that changes only
    // other settings has to pass the current list back in to preserve it.
    if (imageList == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, imageList);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, radius);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, rotation);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, mode);
    _argIndex = 5;
    _stmt.bindLong(_argIndex, space);
    _argIndex = 6;
    // intervalMillis is the only long argument and is bound without narrowing; the readers also
    // fetch it with getLong.
    _stmt.bindLong(_argIndex, intervalMillis);
    _argIndex = 7;
    final int _tmp;
    _tmp = flipManually ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 8;
    final int _tmp_1;
    _tmp_1 = showLoading ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp_1);
    // widId is bound last because the WHERE placeholder is the ninth in the query. Any new SET
    // column must go before it, which shifts this index.
    _argIndex = 9;
    _stmt.bindLong(_argIndex, widId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateWidgetInfo.release(_stmt);
    }
  }

  @Override
  public void updateActive(final int widId, final boolean isActive) {
    __db.assertNotSuspendingTransaction();
    // Changes only the isActive flag of the rows with this widId; every other column is left as it
    // was.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateActive.acquire();
    int _argIndex = 1;
    final int _tmp;
    _tmp = isActive ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, widId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateActive.release(_stmt);
    }
  }

  @Override
  public void updateCopyNameCount(final int widId, final int copyNameCount) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCopyNameCount.acquire();
    int _argIndex = 1;
    // The value replaces copyNameCount outright, and the statement does no arithmetic. To
    // increment the count, read the current value first, for example through findById, and pass
    // that value plus one.
    _stmt.bindLong(_argIndex, copyNameCount);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, widId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateCopyNameCount.release(_stmt);
    }
  }

  @Override
  public WidgetInfoModel findByCollectionName(final String collectionName) {
    // This is an equality match on collectionName. When collectionName is null, the bound NULL
    // makes collectionName = NULL unknown for every row, so the method returns null even if rows
    // with a NULL name exist.
    final String _sql = "SELECT * FROM WidgetInfoModel WHERE collectionName= ?";
    // RoomSQLiteQuery.acquire hands out a pooled query object sized for one argument; it must be
    // released, which the finally block below does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (collectionName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, collectionName);
    }
    // The assertion runs after binding but before the cursor opens, so a misuse throws before
    // there is any cursor to close.
    __db.assertNotSuspendingTransaction();
    // The query runs outside any explicit transaction and with no cancellation signal; false asks
    // for the cursor to be used directly rather than copied.
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once before any row is read, so the mapping does
      // not depend on the table's column order. A missing column throws here rather than producing
      // wrong data.
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfWidId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "widId");
      final int _cursorIndexOfRadius = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "radius");
      final int _cursorIndexOfRotation = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "rotation");
      final int _cursorIndexOfSpace = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "space");
      final int _cursorIndexOfImageList = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "imageList");
      final int _cursorIndexOfVisibleItem = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "visibleItem");
      final int _cursorIndexOfNextItem = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "nextItem");
      final int _cursorIndexOfPreVisibleItem = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "preVisibleItem");
      final int _cursorIndexOfPreItem = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "preItem");
      final int _cursorIndexOfIntervalMillis = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "intervalMillis");
      final int _cursorIndexOfWidWidth = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "widWidth");
      final int _cursorIndexOfWidHeight = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "widHeight");
      final int _cursorIndexOfIsNextOrPre = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isNextOrPre");
      final int _cursorIndexOfIsClick = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isClick");
      final int _cursorIndexOfMode = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
      final int _cursorIndexOfFlipManually = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "flipManually");
      final int _cursorIndexOfShowLoading = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "showLoading");
      final int _cursorIndexOfIsActive = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
      final int _cursorIndexOfCollectionName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "collectionName");
      final int _cursorIndexOfCopyNameCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "copyNameCount");
      final WidgetInfoModel _result;
      // Only the first row the cursor yields is mapped. If several rows share the name, the others
      // are ignored, and the query has no ORDER BY, so which of them comes first is not fixed.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpWidId;
        _tmpWidId = _cursor.getInt(_cursorIndexOfWidId);
        final int _tmpRadius;
        _tmpRadius = _cursor.getInt(_cursorIndexOfRadius);
        final int _tmpRotation;
        _tmpRotation = _cursor.getInt(_cursorIndexOfRotation);
        final int _tmpSpace;
        _tmpSpace = _cursor.getInt(_cursorIndexOfSpace);
        final String _tmpImageList;
        _tmpImageList = _cursor.getString(_cursorIndexOfImageList);
        final int _tmpVisibleItem;
        _tmpVisibleItem = _cursor.getInt(_cursorIndexOfVisibleItem);
        final String _tmpNextItem;
        _tmpNextItem = _cursor.getString(_cursorIndexOfNextItem);
        final int _tmpPreVisibleItem;
        _tmpPreVisibleItem = _cursor.getInt(_cursorIndexOfPreVisibleItem);
        final String _tmpPreItem;
        _tmpPreItem = _cursor.getString(_cursorIndexOfPreItem);
        final long _tmpIntervalMillis;
        _tmpIntervalMillis = _cursor.getLong(_cursorIndexOfIntervalMillis);
        final int _tmpWidWidth;
        _tmpWidWidth = _cursor.getInt(_cursorIndexOfWidWidth);
        final int _tmpWidHeight;
        _tmpWidHeight = _cursor.getInt(_cursorIndexOfWidHeight);
        final boolean _tmpIsNextOrPre;
        final int _tmp;
        // Any nonzero stored value reads as true: 1 and 2 both give true, and only 0 gives false.
        _tmp = _cursor.getInt(_cursorIndexOfIsNextOrPre);
        _tmpIsNextOrPre = _tmp != 0;
        final boolean _tmpIsClick;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsClick);
        _tmpIsClick = _tmp_1 != 0;
        final int _tmpMode;
        _tmpMode = _cursor.getInt(_cursorIndexOfMode);
        final boolean _tmpFlipManually;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfFlipManually);
        _tmpFlipManually = _tmp_2 != 0;
        final boolean _tmpShowLoading;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfShowLoading);
        _tmpShowLoading = _tmp_3 != 0;
        final boolean _tmpIsActive;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsActive);
        _tmpIsActive = _tmp_4 != 0;
        final String _tmpCollectionName;
        _tmpCollectionName = _cursor.getString(_cursorIndexOfCollectionName);
        final int _tmpCopyNameCount;
        _tmpCopyNameCount = _cursor.getInt(_cursorIndexOfCopyNameCount);
        // Arguments are passed by position, so their order must match WidgetInfoModel's
        // constructor exactly. A new column needs both a read above and a slot here.
        _result = new WidgetInfoModel(_tmpId,_tmpWidId,_tmpRadius,_tmpRotation,_tmpSpace,_tmpImageList,_tmpVisibleItem,_tmpNextItem,_tmpPreVisibleItem,_tmpPreItem,_tmpIntervalMillis,_tmpWidWidth,_tmpWidHeight,_tmpIsNextOrPre,_tmpIsClick,_tmpMode,_tmpFlipManually,_tmpShowLoading,_tmpIsActive,_tmpCollectionName,_tmpCopyNameCount);
      } else {
        // No matching row gives null rather than an exception, so callers must check the result
        // before using it.
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query happen on every exit, including when a
      // column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public WidgetInfoModel findById(final int widId) {
    // Updates and deletes affect every row with this widId, but this lookup returns only the first
    // matching row.
    final String _sql = "SELECT * FROM WidgetInfoModel WHERE widId= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, widId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfWidId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "widId");
      final int _cursorIndexOfRadius = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "radius");
      final int _cursorIndexOfRotation = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "rotation");
      final int _cursorIndexOfSpace = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "space");
      final int _cursorIndexOfImageList = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "imageList");
      final int _cursorIndexOfVisibleItem = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "visibleItem");
      final int _cursorIndexOfNextItem = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "nextItem");
      final int _cursorIndexOfPreVisibleItem = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "preVisibleItem");
      final int _cursorIndexOfPreItem = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "preItem");
      final int _cursorIndexOfIntervalMillis = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "intervalMillis");
      final int _cursorIndexOfWidWidth = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "widWidth");
      final int _cursorIndexOfWidHeight = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "widHeight");
      final int _cursorIndexOfIsNextOrPre = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isNextOrPre");
      final int _cursorIndexOfIsClick = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isClick");
      final int _cursorIndexOfMode = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
      final int _cursorIndexOfFlipManually = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "flipManually");
      final int _cursorIndexOfShowLoading = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "showLoading");
      final int _cursorIndexOfIsActive = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
      final int _cursorIndexOfCollectionName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "collectionName");
      final int _cursorIndexOfCopyNameCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "copyNameCount");
      final WidgetInfoModel _result;
      // Without moveToFirst succeeding there is no row to read, so this check guards every getter
      // call below.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpWidId;
        _tmpWidId = _cursor.getInt(_cursorIndexOfWidId);
        final int _tmpRadius;
        _tmpRadius = _cursor.getInt(_cursorIndexOfRadius);
        final int _tmpRotation;
        _tmpRotation = _cursor.getInt(_cursorIndexOfRotation);
        final int _tmpSpace;
        _tmpSpace = _cursor.getInt(_cursorIndexOfSpace);
        final String _tmpImageList;
        _tmpImageList = _cursor.getString(_cursorIndexOfImageList);
        final int _tmpVisibleItem;
        _tmpVisibleItem = _cursor.getInt(_cursorIndexOfVisibleItem);
        final String _tmpNextItem;
        _tmpNextItem = _cursor.getString(_cursorIndexOfNextItem);
        final int _tmpPreVisibleItem;
        _tmpPreVisibleItem = _cursor.getInt(_cursorIndexOfPreVisibleItem);
        final String _tmpPreItem;
        _tmpPreItem = _cursor.getString(_cursorIndexOfPreItem);
        final long _tmpIntervalMillis;
        _tmpIntervalMillis = _cursor.getLong(_cursorIndexOfIntervalMillis);
        final int _tmpWidWidth;
        _tmpWidWidth = _cursor.getInt(_cursorIndexOfWidWidth);
        final int _tmpWidHeight;
        _tmpWidHeight = _cursor.getInt(_cursorIndexOfWidHeight);
        final boolean _tmpIsNextOrPre;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsNextOrPre);
        _tmpIsNextOrPre = _tmp != 0;
        final boolean _tmpIsClick;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsClick);
        _tmpIsClick = _tmp_1 != 0;
        final int _tmpMode;
        _tmpMode = _cursor.getInt(_cursorIndexOfMode);
        final boolean _tmpFlipManually;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfFlipManually);
        _tmpFlipManually = _tmp_2 != 0;
        final boolean _tmpShowLoading;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfShowLoading);
        _tmpShowLoading = _tmp_3 != 0;
        final boolean _tmpIsActive;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsActive);
        _tmpIsActive = _tmp_4 != 0;
        final String _tmpCollectionName;
        _tmpCollectionName = _cursor.getString(_cursorIndexOfCollectionName);
        final int _tmpCopyNameCount;
        _tmpCopyNameCount = _cursor.getInt(_cursorIndexOfCopyNameCount);
        _result = new WidgetInfoModel(_tmpId,_tmpWidId,_tmpRadius,_tmpRotation,_tmpSpace,_tmpImageList,_tmpVisibleItem,_tmpNextItem,_tmpPreVisibleItem,_tmpPreItem,_tmpIntervalMillis,_tmpWidWidth,_tmpWidHeight,_tmpIsNextOrPre,_tmpIsClick,_tmpMode,_tmpFlipManually,_tmpShowLoading,_tmpIsActive,_tmpCollectionName,_tmpCopyNameCount);
      } else {
        // The result is null when no widget has this widId, for example after deleteById has
        // removed it.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, the same order used by the other
      // readers.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<WidgetInfoModel> getAll() {
    // There is no WHERE and no ORDER BY, so every row is returned, in whatever order the database
    // yields them.
    final String _sql = "SELECT * FROM WidgetInfoModel";
    // The argument count is zero, so the pooled query carries no bindings.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfWidId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "widId");
      final int _cursorIndexOfRadius = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "radius");
      final int _cursorIndexOfRotation = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "rotation");
      final int _cursorIndexOfSpace = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "space");
      final int _cursorIndexOfImageList = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "imageList");
      final int _cursorIndexOfVisibleItem = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "visibleItem");
      final int _cursorIndexOfNextItem = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "nextItem");
      final int _cursorIndexOfPreVisibleItem = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "preVisibleItem");
      final int _cursorIndexOfPreItem = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "preItem");
      final int _cursorIndexOfIntervalMillis = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "intervalMillis");
      final int _cursorIndexOfWidWidth = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "widWidth");
      final int _cursorIndexOfWidHeight = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "widHeight");
      final int _cursorIndexOfIsNextOrPre = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isNextOrPre");
      final int _cursorIndexOfIsClick = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isClick");
      final int _cursorIndexOfMode = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
      final int _cursorIndexOfFlipManually = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "flipManually");
      final int _cursorIndexOfShowLoading = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "showLoading");
      final int _cursorIndexOfIsActive = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
      final int _cursorIndexOfCollectionName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "collectionName");
      final int _cursorIndexOfCopyNameCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "copyNameCount");
      // The list is sized from the row count up front; an empty table gives an empty list, never
      // null.
      final List<WidgetInfoModel> _result = new ArrayList<WidgetInfoModel>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row once from the first
      // onward, with no separate moveToFirst.
      while(_cursor.moveToNext()) {
        final WidgetInfoModel _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpWidId;
        _tmpWidId = _cursor.getInt(_cursorIndexOfWidId);
        final int _tmpRadius;
        _tmpRadius = _cursor.getInt(_cursorIndexOfRadius);
        final int _tmpRotation;
        _tmpRotation = _cursor.getInt(_cursorIndexOfRotation);
        final int _tmpSpace;
        _tmpSpace = _cursor.getInt(_cursorIndexOfSpace);
        final String _tmpImageList;
        _tmpImageList = _cursor.getString(_cursorIndexOfImageList);
        final int _tmpVisibleItem;
        _tmpVisibleItem = _cursor.getInt(_cursorIndexOfVisibleItem);
        final String _tmpNextItem;
        _tmpNextItem = _cursor.getString(_cursorIndexOfNextItem);
        final int _tmpPreVisibleItem;
        _tmpPreVisibleItem = _cursor.getInt(_cursorIndexOfPreVisibleItem);
        final String _tmpPreItem;
        _tmpPreItem = _cursor.getString(_cursorIndexOfPreItem);
        final long _tmpIntervalMillis;
        _tmpIntervalMillis = _cursor.getLong(_cursorIndexOfIntervalMillis);
        final int _tmpWidWidth;
        _tmpWidWidth = _cursor.getInt(_cursorIndexOfWidWidth);
        final int _tmpWidHeight;
        _tmpWidHeight = _cursor.getInt(_cursorIndexOfWidHeight);
        final boolean _tmpIsNextOrPre;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsNextOrPre);
        _tmpIsNextOrPre = _tmp != 0;
        final boolean _tmpIsClick;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsClick);
        _tmpIsClick = _tmp_1 != 0;
        final int _tmpMode;
        _tmpMode = _cursor.getInt(_cursorIndexOfMode);
        final boolean _tmpFlipManually;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfFlipManually);
        _tmpFlipManually = _tmp_2 != 0;
        final boolean _tmpShowLoading;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfShowLoading);
        _tmpShowLoading = _tmp_3 != 0;
        final boolean _tmpIsActive;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsActive);
        _tmpIsActive = _tmp_4 != 0;
        final String _tmpCollectionName;
        _tmpCollectionName = _cursor.getString(_cursorIndexOfCollectionName);
        final int _tmpCopyNameCount;
        _tmpCopyNameCount = _cursor.getInt(_cursorIndexOfCopyNameCount);
        // A new model is built for each row, so changing an object in the returned list does not
        // write anything back to the database.
        _item = new WidgetInfoModel(_tmpId,_tmpWidId,_tmpRadius,_tmpRotation,_tmpSpace,_tmpImageList,_tmpVisibleItem,_tmpNextItem,_tmpPreVisibleItem,_tmpPreItem,_tmpIntervalMillis,_tmpWidWidth,_tmpWidHeight,_tmpIsNextOrPre,_tmpIsClick,_tmpMode,_tmpFlipManually,_tmpShowLoading,_tmpIsActive,_tmpCollectionName,_tmpCopyNameCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The list is fully built before the method returns, so closing the cursor here leaves the
      // returned data intact.
      _cursor.close();
      _statement.release();
    }
  }
}
