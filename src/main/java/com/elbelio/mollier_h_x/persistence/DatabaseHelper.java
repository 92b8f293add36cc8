/*
 * Opens the SQLite file "mollier-h-x.db" at schema version 19 through OrmLite, creates one table
 * for each of eight model classes, and streams stored rows as RxJava Observables.
 * getDatabaseObjects reaches the shared helper through Mollier_h_x.getDatabaseHelper() and reads
 * every row of one class on the io scheduler. onUpgrade drops all eight tables and rebuilds them
 * through onCreate, so any version change discards all stored rows.
 */
package com.elbelio.mollier_h_x.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.elbelio.mollier_h_x.Mollier_h_x;
import com.elbelio.mollier_h_x.model.AirFlowVO;
import com.elbelio.mollier_h_x.model.AirTransitionsVO;
import com.elbelio.mollier_h_x.model.DiagramVO;
import com.elbelio.mollier_h_x.model.GraphConfigurationVO;
import com.elbelio.mollier_h_x.model.UserVO;
import com.elbelio.mollier_h_x.model.WeatherEntryVO;
import com.elbelio.mollier_h_x.model.WeatherVO;
import com.elbelio.mollier_h_x.model.WellnessAreaVO;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.sql.SQLException;

import timber.log.Timber;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    public DatabaseHelper(Context context) {
        // Android compares 19 with the version stored in the file, and a higher value here
        // triggers onUpgrade.
        super(context, "mollier-h-x.db", null, 19);
    }

    /**
     * Each subscription runs its own queryForAll on Schedulers.io, emits rows in query order, then
     * completes; an exception thrown inside subscribe reaches the subscriber as onError.
     */
    public static <T> Observable<T> getDatabaseObjects(Class<T> modelClass) {
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> observableEmitter) throws Exception {
                // queryForAll loads the whole list before the first onNext, so disposing stops
                // emission but not the query itself.
                for (T object : Mollier_h_x.getDatabaseHelper().getDao(modelClass).queryForAll()) {
                    if (observableEmitter != null && !observableEmitter.isDisposed()) {
                        observableEmitter.onNext(object);
                    }
                }
                if (observableEmitter != null && !observableEmitter.isDisposed()) {
                    observableEmitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // All eight calls share one try, so after a SQLException the later tables are not
            // created and the error is only logged.
            TableUtils.createTable(connectionSource, UserVO.class);
            TableUtils.createTable(connectionSource, DiagramVO.class);
            TableUtils.createTable(connectionSource, WellnessAreaVO.class);
            TableUtils.createTable(connectionSource, AirTransitionsVO.class);
            TableUtils.createTable(connectionSource, AirFlowVO.class);
            TableUtils.createTable(connectionSource, GraphConfigurationVO.class);
            TableUtils.createTable(connectionSource, WeatherEntryVO.class);
            TableUtils.createTable(connectionSource, WeatherVO.class);
        } catch (SQLException e) {
            Timber.e(e, "Error creating database");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true flag ignores drop errors, such as a table that does not exist yet.
            TableUtils.dropTable(connectionSource, UserVO.class, true);
            TableUtils.dropTable(connectionSource, DiagramVO.class, true);
            TableUtils.dropTable(connectionSource, WellnessAreaVO.class, true);
            TableUtils.dropTable(connectionSource, AirTransitionsVO.class, true);
            TableUtils.dropTable(connectionSource, AirFlowVO.class, true);
            TableUtils.dropTable(connectionSource, GraphConfigurationVO.class, true);
            TableUtils.dropTable(connectionSource, WeatherEntryVO.class, true);
            TableUtils.dropTable(connectionSource, WeatherVO.class, true);
            // Rebuilds empty tables from the same class list as onCreate, so a new model class
            // must be added to both lists.
            onCreate(database, connectionSource);
        } catch (Exception e) {
            Timber.e(e, "Error upgrading db");
        }
    }
}
