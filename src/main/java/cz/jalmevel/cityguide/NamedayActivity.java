/*
 * Builds a fixed screen of name days by adding caption and text widgets to the static widget list
 * model that BaseStaticActivity's adapter holds. onCreate computes today, tomorrow and the day
 * after, wraps each label in a Section only to get a title and subtitle, and adds a caption plus a
 * large name row for each. A "later" caption then heads ten rows for the following days, each
 * pairing a name with its date. Names come from getNameDay, which turns a date into a day-month
 * key and looks it up in the table that getNameDaysMap rebuilds on every call.
 */
package cz.jalmevel.cityguide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cz.jalmevel.cityguide.constant.SectionType;
import cz.jalmevel.cityguide.entity.Item;
import cz.jalmevel.cityguide.entity.Section;
import cz.jalmevel.cityguide.widget.CaptionStaticWidget;
import cz.jalmevel.cityguide.widget.DoubleTextStaticWidget;
import cz.jalmevel.cityguide.widget.TextStaticWidget;
import cz.jalmevel.util.CalendarUtils;
import cz.jalmevel.util.Intents;
import cz.jalmevel.widget.statics.StaticWidgetListModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NamedayActivity extends BaseStaticActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate must run first, because actionBar and adapter used below come from the
        // base class.
        super.onCreate(savedInstanceState);

        // The title is set on every creation, recreation included, while the list below is filled
        // only on a fresh start.
        actionBar.setTitle(getString(R.string.namedays_title));

        // A non-null bundle means the activity is being recreated, and then no widgets are added
        // here at all.
        if (savedInstanceState == null) {

            // Widgets are added in this sequence: three caption-and-name pairs, then one caption
            // and ten dated rows, seventeen widgets in all.
            StaticWidgetListModel model = adapter.getModel();
            // Every later date is derived from this one by a day offset; getNameDay reads only day
            // of month and month, so the time of day this value carries does not change the lookup
            // key.
            Date today = CalendarUtils.dayEnd();
            // Tomorrow and the day after are offsets 1 and 2 from the same base the loop below
            // uses, and the loop starts at offset 3 so no day repeats.
            Date tomorrow = CalendarUtils.shiftDays(today, 1);
            Date afterTomorrow = CalendarUtils.shiftDays(today, 2);



            // Each dated section gets its formatted date as subtitle; the empty item list is
            // passed only because createSection requires one.
            Section section = createSection(R.string.today, CalendarUtils.format(today, "EEEE d. MMMM"), new ArrayList<Item>());
            model.add(new CaptionStaticWidget(section.getTitle(), section.getSubtitle()));
            // The name text uses the biggest text size; the same caption-then-name pattern repeats
            // for tomorrow and the day after.
            model.add(new TextStaticWidget(getNameDay(today), R.dimen.textSize_biggest));

            section = createSection(R.string.tomorrow, CalendarUtils.format(tomorrow, "EEEE d. MMMM"), new ArrayList<Item>());
            model.add(new CaptionStaticWidget(section.getTitle(), section.getSubtitle()));
            model.add(new TextStaticWidget(getNameDay(tomorrow), R.dimen.textSize_biggest));

            section = createSection(R.string.afterTomorrow, CalendarUtils.format(afterTomorrow, "EEEE d. MMMM"), new ArrayList<Item>());
            model.add(new CaptionStaticWidget(section.getTitle(), section.getSubtitle()));
            model.add(new TextStaticWidget(getNameDay(afterTomorrow), R.dimen.textSize_biggest));



            // The later caption has an empty subtitle because each row below carries its own date.
            section = createSection(R.string.later, "", new ArrayList<Item>());
            model.add(new CaptionStaticWidget(section.getTitle(), section.getSubtitle()));
            // Offsets 3 through 12 give ten rows, picking up right after the single-day sections
            // at offsets 0, 1 and 2.
            for (int day = 3; day < 13; day++) {
                // Each shifted date goes through dayStart, and both the name and the shown date
                // are taken from this same value so they always agree.
                Date date = CalendarUtils.dayStart(CalendarUtils.shiftDays(today, day));
                // Name first, formatted date second, with the same date pattern as the captions
                // above.
                model.add(new DoubleTextStaticWidget(getNameDay(date), CalendarUtils.format(date, "EEEE d. MMMM"), R.dimen.textSize_biggest));
            }
        }
    }


    /**
     * Packs a caption into a Section; onCreate reads back only its title and subtitle, while the
     * other fields get fixed values so none is left unset.
     */
    private Section createSection(int titleResource, String subtitle, List<Item> items) {

        Section section = new Section();
        // Every section built here shares guid -1L.
        section.setGuid(-1L);
        section.setTitle(getString(titleResource));
        section.setSubtitle(subtitle);
        // Type is always SectionType.TITLE, and subsections always start as a new empty list.
        section.setType(SectionType.TITLE.type);
        section.setSectionItems(items);
        section.setSectionSections(new ArrayList<Section>());
        return section;
    }


    /**
     * Adds no extras; the screen needs no parameters because every value is computed from the
     * current date.
     */
    public static Intent intent(Context context) {
        Intent intent = Intents.intent(context, R.string.activity_nameday);
        return intent;
    }

    /**
     * Maps a date to the text for its day and month, ignoring year and time. Example: 5 March has
     * DAY_OF_MONTH 5 and zero-based MONTH 2, so the key is "0503" and the result is "Kazimír".
     */
    public String getNameDay(Date date) {
        // Calendar.getInstance uses the default time zone and locale, so day and month follow the
        // device settings.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // A fresh map is built on each call, so one onCreate builds it thirteen times, once per
        // shown date.
        Map<String, String> namedays = getNameDaysMap();
        // keys are day and month, "DDMM"
        String nameDay = namedays.get(String.format("%02d%02d", calendar.get(Calendar.DAY_OF_MONTH), 1 + calendar.get(Calendar.MONTH)));
        // An absent key yields "?" instead of null, so the widgets always receive text.
        return nameDay == null ? "?" : nameDay;
    }

    /**
     * Returns a new HashMap keyed by two-digit day followed by two-digit month. Keys exist for
     * each day of each month up to that month's length, 29 February included, 366 in total, so
     * every real calendar date has an entry.
     */
    public Map<String, String> getNameDaysMap() {
        Map<String, String> namedays = new HashMap<String, String>();
        // Day comes first in the key, so the table runs through the 1st of every month, then the
        // 2nd, and so on; "0102" is 1 February, not 2 January. Some values, like this first one,
        // hold holiday text rather than names and are shown the same way.
        namedays.put("0101", "Den obnovy samostatného českého státu, Nový rok");
        namedays.put("0102", "Hynek");
        namedays.put("0103", "Bedřich");
        namedays.put("0104", "Hugo");
        namedays.put("0105", "Svátek práce");
        namedays.put("0106", "Laura");
        namedays.put("0107", "Jaroslava");
        namedays.put("0108", "Oskar");
        // A value may list several names separated by commas; getNameDay returns the string whole.
        namedays.put("0109", "Linda, Samuel");
        namedays.put("0110", "Igor");
        namedays.put("0111", "Felix");
        namedays.put("0112", "Iva");
        namedays.put("0201", "Karina");
        namedays.put("0202", "Nela");
        namedays.put("0203", "Anežka");
        namedays.put("0204", "Erika");
        namedays.put("0205", "Zikmund");
        namedays.put("0206", "Jarmil");
        namedays.put("0207", "Patricie");
        namedays.put("0208", "Gustav");
        namedays.put("0209", "Adéla");
        namedays.put("0210", "Olívie, Oliver");
        namedays.put("0211", "Památka zesnulých");
        namedays.put("0212", "Blanka");
        namedays.put("0301", "Radmila");
        namedays.put("0302", "Blažej");
        namedays.put("0303", "Kamil");
        namedays.put("0304", "Richard");
        namedays.put("0305", "Alexej");
        namedays.put("0306", "Tamara");
        namedays.put("0307", "Radomír");
        namedays.put("0308", "Miluše");
        namedays.put("0309", "Bronislav");
        namedays.put("0310", "Bohumil");
        namedays.put("0311", "Hubert");
        namedays.put("0312", "Svatoslav");
        namedays.put("0401", "Diana");
        namedays.put("0402", "Jarmila");
        namedays.put("0403", "Stela");
        namedays.put("0404", "Ivana");
        namedays.put("0405", "Květoslav");
        namedays.put("0406", "Dalibor");
        namedays.put("0407", "Prokop");
        namedays.put("0408", "Dominik");
        namedays.put("0409", "Jindřiška");
        namedays.put("0410", "František");
        namedays.put("0411", "Karel");
        namedays.put("0412", "Barbora");
        namedays.put("0501", "Dalimil");
        namedays.put("0502", "Dobromila");
        namedays.put("0503", "Kazimír");
        namedays.put("0504", "Miroslava");
        namedays.put("0505", "Klaudie");
        namedays.put("0506", "Dobroslav");
        namedays.put("0507", "Den slovanských věrozvěstů Cyrila a Metoděje");
        namedays.put("0508", "Kristián");
        namedays.put("0509", "Boris");
        namedays.put("0510", "Eliška");
        namedays.put("0511", "Miriam");
        namedays.put("0512", "Jitka");
        namedays.put("0601", "Kašpar, Melichar, Baltazar");
        namedays.put("0602", "Vanda");
        namedays.put("0603", "Miroslav");
        namedays.put("0604", "Vendula");
        namedays.put("0605", "Radoslav");
        namedays.put("0606", "Norbert");
        namedays.put("0607", "Den upálení mistra Jana Husa");
        namedays.put("0608", "Oldřiška");
        namedays.put("0609", "Boleslav");
        namedays.put("0610", "Hanuš");
        namedays.put("0611", "Liběna");
        namedays.put("0612", "Mikuláš");
        namedays.put("0701", "Vilma");
        namedays.put("0702", "Veronika");
        namedays.put("0703", "Tomáš");
        namedays.put("0704", "Hermína, Heřman");
        namedays.put("0705", "Stanislav");
        namedays.put("0706", "Slavoj, Iveta");
        namedays.put("0707", "Bohuslava");
        namedays.put("0708", "Lada");
        namedays.put("0709", "Regína");
        namedays.put("0710", "Justýna");
        namedays.put("0711", "Saskie");
        namedays.put("0712", "Benjamín");
        namedays.put("0801", "Čestmír");
        namedays.put("0802", "Milada");
        namedays.put("0803", "Gabriela");
        namedays.put("0804", "Ema");
        namedays.put("0805", "Den vítězství");
        namedays.put("0806", "Medard");
        namedays.put("0807", "Nora");
        namedays.put("0808", "Soběslav");
        namedays.put("0809", "Mariana");
        namedays.put("0810", "Věra");
        namedays.put("0811", "Bohumír");
        namedays.put("0812", "Květoslava");
        namedays.put("0901", "Vladan");
        namedays.put("0902", "Apolena");
        namedays.put("0903", "Františka");
        namedays.put("0904", "Dušan");
        namedays.put("0905", "Ctibor");
        namedays.put("0906", "Stanislava");
        namedays.put("0907", "Drahoslava");
        namedays.put("0908", "Roman");
        namedays.put("0909", "Daniela");
        namedays.put("0910", "Štefan, Sára");
        namedays.put("0911", "Bohdan");
        namedays.put("0912", "Vratislav");
        namedays.put("1001", "Břetislav");
        namedays.put("1002", "Mojmír");
        namedays.put("1003", "Viktorie");
        namedays.put("1004", "Darja");
        namedays.put("1005", "Blažena");
        namedays.put("1006", "Gita");
        namedays.put("1007", "Libuše, Amálie");
        namedays.put("1008", "Vavřinec");
        namedays.put("1009", "Irma");
        namedays.put("1010", "Marina");
        namedays.put("1011", "Evžen");
        namedays.put("1012", "Julie");
        namedays.put("1101", "Bohdana");
        namedays.put("1102", "Božena");
        namedays.put("1103", "Anděla");
        namedays.put("1104", "Izabela");
        namedays.put("1105", "Svatava");
        namedays.put("1106", "Bruno");
        namedays.put("1107", "Olga");
        namedays.put("1108", "Zuzana");
        namedays.put("1109", "Denisa");
        namedays.put("1110", "Andrej");
        namedays.put("1111", "Martin");
        namedays.put("1112", "Dana");
        namedays.put("1201", "Pravoslav");
        namedays.put("1202", "Slavěna");
        namedays.put("1203", "Řehoř");
        namedays.put("1204", "Julius");
        namedays.put("1205", "Pankrác");
        namedays.put("1206", "Antonie");
        namedays.put("1207", "Bořek");
        namedays.put("1208", "Klára");
        namedays.put("1209", "Marie");
        namedays.put("1210", "Marcel");
        namedays.put("1211", "Benedikt");
        namedays.put("1212", "Simona");
        // From day 13 on the same pattern continues: twelve keys per day, months 01 to 12 in
        // order, through day 29.
        namedays.put("1301", "Edita");
        namedays.put("1302", "Věnceslav");
        namedays.put("1303", "Růžena");
        namedays.put("1304", "Aleš");
        namedays.put("1305", "Servác");
        namedays.put("1306", "Antonín");
        namedays.put("1307", "Markéta");
        namedays.put("1308", "Alena");
        namedays.put("1309", "Lubor");
        namedays.put("1310", "Renáta");
        namedays.put("1311", "Tibor");
        namedays.put("1312", "Lucie");
        namedays.put("1401", "Radovan");
        namedays.put("1402", "Valentýn");
        namedays.put("1403", "Rút, Matylda");
        namedays.put("1404", "Vincenc");
        namedays.put("1405", "Bonifác");
        namedays.put("1406", "Roland");
        namedays.put("1407", "Karolína");
        namedays.put("1408", "Alan");
        namedays.put("1409", "Radka");
        namedays.put("1410", "Agáta");
        namedays.put("1411", "Sáva");
        namedays.put("1412", "Lýdie");
        namedays.put("1501", "Alice");
        namedays.put("1502", "Jiřina");
        namedays.put("1503", "Ida");
        namedays.put("1504", "Anastázie");
        namedays.put("1505", "Žofie");
        namedays.put("1506", "Vít");
        namedays.put("1507", "Jindřich");
        namedays.put("1508", "Hana");
        namedays.put("1509", "Jolana");
        namedays.put("1510", "Tereza");
        namedays.put("1511", "Leopold");
        namedays.put("1512", "Radana");
        namedays.put("1601", "Ctirad");
        namedays.put("1602", "Ljuba");
        namedays.put("1603", "Herbert, Elena");
        namedays.put("1604", "Irena");
        namedays.put("1605", "Přemysl");
        namedays.put("1606", "Zbyněk");
        namedays.put("1607", "Luboš");
        namedays.put("1608", "Jáchym");
        namedays.put("1609", "Ludmila");
        namedays.put("1610", "Havel");
        namedays.put("1611", "Otmar, Mahulena");
        namedays.put("1612", "Albína");
        namedays.put("1701", "Drahoslav");
        namedays.put("1702", "Miloslava");
        namedays.put("1703", "Vlastimil");
        namedays.put("1704", "Rudolf");
        namedays.put("1705", "Aneta");
        namedays.put("1706", "Adolf");
        namedays.put("1707", "Martina");
        namedays.put("1708", "Petra");
        namedays.put("1709", "Naděžda");
        namedays.put("1710", "Hedvika");
        namedays.put("1711", "Den boje za svobodu a demokracii");
        namedays.put("1712", "Daniel");
        namedays.put("1801", "Vladislav");
        namedays.put("1802", "Gizela");
        namedays.put("1803", "Eduard");
        namedays.put("1804", "Valérie");
        namedays.put("1805", "Nataša");
        namedays.put("1806", "Milan");
        namedays.put("1807", "Drahomíra");
        namedays.put("1808", "Helena");
        namedays.put("1809", "Kryštof");
        namedays.put("1810", "Lukáš");
        namedays.put("1811", "Romana");
        namedays.put("1812", "Miloslav");
        namedays.put("1901", "Doubravka");
        namedays.put("1902", "Patrik");
        namedays.put("1903", "Josef");
        namedays.put("1904", "Rostislav");
        namedays.put("1905", "Ivo");
        namedays.put("1906", "Leoš");
        namedays.put("1907", "Čeněk");
        namedays.put("1908", "Ludvík");
        namedays.put("1909", "Zita");
        namedays.put("1910", "Michaela");
        namedays.put("1911", "Alžběta");
        namedays.put("1912", "Ester");
        namedays.put("2001", "Ilona");
        namedays.put("2002", "Oldřich");
        namedays.put("2003", "Světlana");
        namedays.put("2004", "Marcela");
        namedays.put("2005", "Zbyšek");
        namedays.put("2006", "Květa");
        namedays.put("2007", "Ilja");
        namedays.put("2008", "Bernard");
        namedays.put("2009", "Oleg");
        namedays.put("2010", "Vendelín");
        namedays.put("2011", "Nikola");
        namedays.put("2012", "Dagmar");
        namedays.put("2101", "Běla");
        namedays.put("2102", "Lenka");
        namedays.put("2103", "Radek");
        namedays.put("2104", "Alexandra");
        namedays.put("2105", "Monika");
        namedays.put("2106", "Alois");
        namedays.put("2107", "Vítězslav");
        namedays.put("2108", "Johana");
        namedays.put("2109", "Matouš");
        namedays.put("2110", "Brigita");
        namedays.put("2111", "Albert");
        namedays.put("2112", "Natálie");
        namedays.put("2201", "Slavomír");
        namedays.put("2202", "Petr");
        namedays.put("2203", "Leona");
        namedays.put("2204", "Evženie");
        namedays.put("2205", "Emil");
        namedays.put("2206", "Pavla");
        namedays.put("2207", "Magdaléna");
        namedays.put("2208", "Bohuslav");
        namedays.put("2209", "Darina");
        namedays.put("2210", "Sabina");
        namedays.put("2211", "Cecílie");
        namedays.put("2212", "Šimon");
        namedays.put("2301", "Zdeněk");
        namedays.put("2302", "Svatopluk");
        namedays.put("2303", "Ivona");
        namedays.put("2304", "Vojtěch");
        namedays.put("2305", "Vladimír");
        namedays.put("2306", "Zdeňka");
        namedays.put("2307", "Libor");
        namedays.put("2308", "Sandra");
        namedays.put("2309", "Berta");
        namedays.put("2310", "Teodor");
        namedays.put("2311", "Klement");
        namedays.put("2312", "Vlasta");
        namedays.put("2401", "Milena");
        namedays.put("2402", "Matěj");
        namedays.put("2403", "Gabriel");
        namedays.put("2404", "Jiří");
        namedays.put("2405", "Jana");
        namedays.put("2406", "Jan");
        namedays.put("2407", "Kristýna");
        namedays.put("2408", "Bartoloměj");
        namedays.put("2409", "Jaromír");
        namedays.put("2410", "Nina");
        namedays.put("2411", "Emílie");
        namedays.put("2412", "Eva, Adam");
        namedays.put("2501", "Miloš");
        namedays.put("2502", "Liliana");
        namedays.put("2503", "Marián");
        namedays.put("2504", "Marek");
        namedays.put("2505", "Viola");
        namedays.put("2506", "Ivan");
        namedays.put("2507", "Jakub");
        namedays.put("2508", "Radim");
        namedays.put("2509", "Zlata");
        namedays.put("2510", "Beáta");
        namedays.put("2511", "Kateřina");
        // Key "2512" is 25 December; its value is holiday text, not a name.
        namedays.put("2512", "1. svátek vánoční");
        namedays.put("2601", "Zora");
        namedays.put("2602", "Dorota");
        namedays.put("2603", "Emanuel");
        namedays.put("2604", "Oto");
        namedays.put("2605", "Filip");
        namedays.put("2606", "Adriana");
        namedays.put("2607", "Anna");
        namedays.put("2608", "Luděk");
        namedays.put("2609", "Andrea");
        namedays.put("2610", "Erik");
        namedays.put("2611", "Artur");
        namedays.put("2612", "Štěpán");
        namedays.put("2701", "Ingrid");
        namedays.put("2702", "Alexandr");
        namedays.put("2703", "Dita");
        namedays.put("2704", "Jaroslav");
        namedays.put("2705", "Valdemar");
        namedays.put("2706", "Ladislav");
        namedays.put("2707", "Věroslav");
        namedays.put("2708", "Otakar");
        namedays.put("2709", "Jonáš");
        namedays.put("2710", "Zoe, Šarlota");
        namedays.put("2711", "Xenie");
        namedays.put("2712", "Žaneta");
        namedays.put("2801", "Otýlie");
        namedays.put("2802", "Lumír");
        namedays.put("2803", "Soňa");
        namedays.put("2804", "Vlastislav");
        namedays.put("2805", "Vilém");
        namedays.put("2806", "Lubomír");
        namedays.put("2807", "Viktor");
        namedays.put("2808", "Augustýn");
        namedays.put("2809", "Václav");
        namedays.put("2810", "Den vzniku samostatného československého státu");
        namedays.put("2811", "René");
        namedays.put("2812", "Bohumila");
        namedays.put("2901", "Zdislava");
        // Key "2902" matches 29 February, a date getNameDay receives only in leap years.
        namedays.put("2902", "Horymír");
        namedays.put("2903", "Taťána");
        namedays.put("2904", "Robert");
        namedays.put("2905", "Maxmilián");
        namedays.put("2906", "Petr, Pavel");
        namedays.put("2907", "Marta");
        namedays.put("2908", "Evelína");
        namedays.put("2909", "Michal");
        namedays.put("2910", "Silvie");
        namedays.put("2911", "Zina");
        namedays.put("2912", "Judita");
        // From day 30 on, keys are left out where a month is too short: there is no "3002", and
        // the day-31 block below covers only the seven months that have 31 days.
        namedays.put("3001", "Robin");
        namedays.put("3003", "Arnošt");
        namedays.put("3004", "Blahoslav");
        namedays.put("3005", "Ferdinand");
        namedays.put("3006", "Šárka");
        namedays.put("3007", "Bořivoj");
        namedays.put("3008", "Vladěna");
        namedays.put("3009", "Jeroným");
        namedays.put("3010", "Tadeáš");
        namedays.put("3011", "Ondřej");
        namedays.put("3012", "David");
        // The day-31 keys skip February, April, June, September and November.
        namedays.put("3101", "Marika");
        namedays.put("3103", "Kvido");
        namedays.put("3105", "Kamila");
        namedays.put("3107", "Ignác");
        namedays.put("3108", "Pavlína");
        namedays.put("3110", "Štěpánka");
        namedays.put("3112", "Silvestr");
        // Each caller gets its own new map, so a change made to it never reaches another call.
        return namedays;
    }
}
