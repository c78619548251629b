/*
 * Shows the participants of an announcement or a photo report in one GLV_Attenders list placed
 * inside a layout container. The id and the type come from intent extras. setupObtainers then
 * gives the list two data obtainers chosen by type, and the list calls them with the connection, a
 * limit and an offset. For announcements, the two obtainers query attenders with the boolean
 * argument true and then false. For reports, the first returns null and the second asks for the
 * report's attenders by id only.
 */
package net.torlenix.geometriaru2;

import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import com.redmadrobot.geometria.api.Geometria;
import com.redmadrobot.geometria.api.User;
import com.redmadrobot.geometria.obtainers.ObtainDataUser;

import net.torlenix.geometriaru2.views.GLV_Attenders;
import net.torlenix.geometriaru2.views.HeaderBar;

import org.springframework.social.connect.Connection;

/**
 * Экран вывода списка участников
 */
public class AttendersActivity extends BaseActivity
{
    private static final String tag = "AttendersActivity";

    /**
     * View представления списка участников и/или гостей
     */
    GLV_Attenders mAttenders;

    /**
     * Контейнер, в котором располагается View mAttenders
     */
    LinearLayout mLayout;

    /**
     * ИД анонса или отчета
     */
    int mAnnouncementID = 0;

    /**
     * Тип выводимых данных: "announcement" или "report"
     */
    String mType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attenders);
        initBaseActivity();

        mLayout = (LinearLayout) findViewById(R.id.screenAnnouncements);
        // Both extras must be present. getExtras() has to be non-null, and a missing "type" leaves
        // mType null, which makes contentEquals in setupObtainers throw.
        mAnnouncementID = getIntent().getExtras().getInt("id");
        mType = getIntent().getExtras().getString("type");
        Log.d(tag, "type = " + mType);

        mAttenders = new GLV_Attenders(this);
        // The obtainers are installed before the list is added to the container and activated with
        // the connection.
        setupObtainers();

        mLayout.addView(mAttenders);
        mAttenders.OnActivated(getConnection());
        setActivityTitle("Участники");
        setHeaderBar(false,false);
        setHeaderBarListener(new HeaderBarHandler()
        {
            @Override
            public void onSearch(HeaderBar sender)
            {

            }

            @Override
            public void onDate(HeaderBar sender)
            {

            }

            @Override
            public void onBack(HeaderBar sender)
            {
                onBackPressed();
            }
        });
    }

    /**
     * Настраиваем источники данных для обоих списков
     * в зависимости от типа информации, выводимой на экране
     */
    public void setupObtainers()
    {
        // Any type other than "announcement" or "report" installs no obtainers at all.
        if (mType.contentEquals("announcement"))
        {
            Log.d(tag, "Setting up announcement obtainers");
            // The two announcement obtainers differ only in the boolean argument: true for the
            // first, false for the second. Both pass null as the third argument and forward the
            // list's limit and offset unchanged.
            mAttenders.setDataObtainers(
                    new ObtainDataUser()
                    { @Override  public User getData(Connection<Geometria> connection, int limit, int offset)
                    { User result = connection.getApi().announcementsOperations().getAnnouncementAttenders(mAnnouncementID, true, null, limit, offset);
                         return result;
                    }},
                    new ObtainDataUser()
                    {@Override public User getData(Connection<Geometria> connection, int limit, int offset)
                     { User result = connection.getApi().announcementsOperations().getAnnouncementAttenders(mAnnouncementID, false, null, limit, offset);
                        return result;
                    }}
            );
        } else
        if (mType.contentEquals("report"))
        {
            Log.d(tag, "Setting up report obtainers");
            // For a report, the first obtainer always returns null. The second ignores limit and
            // offset and requests attenders by report id alone, so every call makes the same
            // request.
            mAttenders.setDataObtainers(
                    new ObtainDataUser()
                    {@Override public User getData(Connection<Geometria> connection, int limit, int offset)
                        { User result = null;
                          return result;
                        }},
                    new ObtainDataUser()
                     {@Override public User getData(Connection<Geometria> connection, int limit, int offset)
                       { User result = connection.getApi().photoReportsOperations().getReportAttenders(mAnnouncementID);

                          return result;
                         }}
            );
        }
    }
}
