// Prayer times from the sun's position, for the launch screen's page.
// prayTime.setCalcMethod(n), setAsrMethod(n) and setTimeFormat(n) take the numbers the settings
// save; prayTime.getPrayerTimes(date, lat, lng, timeZone) gives the day's seven times in the
// order of prayTime.timeNames. A time the sun never reaches reads "-----".
var prayTime = (function () {

    // Twilight angles in degrees below the horizon. No maghrib angle: Maghrib is at sunset.
    // ishaMinutes: Isha that many minutes after Maghrib.
    var methods = {
        0: {fajr: 16, maghrib: 4, isha: 14},     // Jafari
        1: {fajr: 18, isha: 18},                 // Karachi
        2: {fajr: 15, isha: 15},                 // ISNA
        3: {fajr: 18, isha: 17},                 // MWL
        4: {fajr: 18.5, ishaMinutes: 90},        // Makkah
        5: {fajr: 19.5, isha: 17.5},             // Egypt
        6: {fajr: 18, isha: 17},                 // Custom
        7: {fajr: 17.7, maghrib: 4.5, isha: 14}  // Tehran
    };
    var calcMethod = 3, asrMethod = 0, timeFormat = 0;
    var lat = 0, jDate = 0;

    function rad(d) { return d * Math.PI / 180; }
    function deg(r) { return r * 180 / Math.PI; }
    function fix(a, b) { return a - b * Math.floor(a / b); }

    function julian(year, month, day) {
        if (month <= 2) {
            year -= 1;
            month += 12;
        }
        var a = Math.floor(year / 100);
        var b = 2 - a + Math.floor(a / 4);
        return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b - 1524.5;
    }

    // The sun's declination (degrees) and the equation of time (hours) at day portion t.
    function sunPosition(t) {
        var d = jDate + t - 2451545.0;
        var g = rad(fix(357.529 + 0.98560028 * d, 360));
        var q = fix(280.459 + 0.98564736 * d, 360);
        var l = rad(fix(q + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g), 360));
        var e = rad(23.439 - 0.00000036 * d);
        var ra = fix(deg(Math.atan2(Math.cos(e) * Math.sin(l), Math.cos(l))) / 15, 24);
        return {declination: deg(Math.asin(Math.sin(e) * Math.sin(l))), equation: q / 15 - ra};
    }

    function midDay(t) {
        return fix(12 - sunPosition(t).equation, 24);
    }

    // When the sun stands `angle` degrees below the horizon: before noon if `morning`.
    function sunAngleTime(angle, t, morning) {
        var decl = rad(sunPosition(t).declination), phi = rad(lat);
        var cosH = (-Math.sin(rad(angle)) - Math.sin(decl) * Math.sin(phi)) / (Math.cos(decl) * Math.cos(phi));
        var h = deg(Math.acos(cosH)) / 15;
        return midDay(t) + (morning ? -h : h);
    }

    // Asr: an object's shadow is `factor` times its length plus its shadow at noon.
    function asrTime(factor, t) {
        var decl = sunPosition(t).declination;
        return sunAngleTime(-deg(Math.atan(1 / (factor + Math.tan(rad(Math.abs(lat - decl)))))), t);
    }

    function format(time) {
        if (isNaN(time))
            return '-----';
        var minutes = Math.round(fix(time, 24) * 60) % 1440;
        var hour = Math.floor(minutes / 60), min = minutes % 60;
        var mm = (min < 10 ? '0' : '') + min;
        if (timeFormat == 1)
            return ((hour + 11) % 12 + 1) + ':' + mm + (hour < 12 ? ' am' : ' pm');
        return (hour < 10 ? '0' : '') + hour + ':' + mm;
    }

    function getPrayerTimes(date, latitude, longitude, timeZone) {
        var m = methods[calcMethod] || methods[3];
        lat = latitude;
        jDate = julian(date.getFullYear(), date.getMonth() + 1, date.getDate()) - longitude / (15 * 24);

        // first guesses, in hours, of when each time falls
        var sunset = sunAngleTime(0.833, 18 / 24);
        var maghrib = m.maghrib ? sunAngleTime(m.maghrib, 18 / 24) : sunset;
        var times = [
            sunAngleTime(m.fajr, 5 / 24, true),
            sunAngleTime(0.833, 6 / 24, true),
            midDay(12 / 24),
            asrTime(asrMethod + 1, 13 / 24),
            sunset,
            maghrib,
            m.ishaMinutes ? maghrib + m.ishaMinutes / 60 : sunAngleTime(m.isha, 18 / 24)
        ];
        var result = [];
        for (var i = 0; i < times.length; i++)
            result.push(format(times[i] + timeZone - longitude / 15));
        return result;
    }

    return {
        timeNames: ['Fajr', 'Sunrise', 'Dhuhr', 'Asr', 'Sunset', 'Maghrib', 'Isha'],
        setCalcMethod: function (n) { calcMethod = n; },
        setAsrMethod: function (n) { asrMethod = n; },
        setTimeFormat: function (n) { timeFormat = n; },
        getPrayerTimes: getPrayerTimes
    };
})();
