/*
 * Maps file extensions to MIME types through one lazily built shared instance. The first
 * getInstance call fills two HashMaps by calling register for each pair in a fixed order, and that
 * order settles every conflict: mimeByExtension keeps the last type registered for an extension,
 * while extensionByMime keeps the first extension registered for a type. The static getExtension
 * pulls the extension out of a path or URL, and its result can be passed to getMimeType. Both
 * methods compare text exactly, with no case folding.
 */
package com.mirovik.star.filemanager.util;

import java.util.HashMap;

public final class MimeTypeMap {

	/**
	 * Type-to-extension map; register writes a key only the first time, so application/msword
	 * keeps "doc" and never "dot".
	 */
	private HashMap extensionByMime;
	/**
	 * Extension-to-type map read by getMimeType; register overwrites here, so an extension listed
	 * twice resolves to whichever type comes later in getInstance.
	 */
	private HashMap mimeByExtension;
	/**
	 * Shared instance, null until the first getInstance call builds and fills it.
	 */
	private static MimeTypeMap instance;

	private MimeTypeMap() {
		extensionByMime = new HashMap();
		mimeByExtension = new HashMap();
	}

	/**
	 * Returns the same instance on every later call, and only the first call runs the
	 * registrations below. A new pair must therefore be added here, and its position matters
	 * whenever its extension or type is already listed.
	 */
	public static MimeTypeMap getInstance() {
		if (instance == null) {
			instance = new MimeTypeMap();

			// For the MIME-to-extension direction, only the first extension per type counts.
			instance.register("application/vnd.ms-word.document.macroEnabled.12", "docm");
			instance.register("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx");
			instance.register("application/vnd.openxmlformats-officedocument.wordprocessingml.template", "dotx");
			instance.register("application/vnd.ms-powerpoint.template.macroEnabled.12", "potm");
			instance.register("application/vnd.openxmlformats-officedocument.presentationml.template", "potx");
			instance.register("application/vnd.ms-powerpoint.addin.macroEnabled.12", "ppam");
			instance.register("application/vnd.ms-powerpoint.slideshow.macroEnabled.12", "ppsm");
			instance.register("application/vnd.openxmlformats-officedocument.presentationml.slideshow", "ppsx");
			instance.register("application/vnd.ms-powerpoint.presentation.macroEnabled.12", "pptm");
			instance.register("application/vnd.openxmlformats-officedocument.presentationml.presentation", "pptx");
			instance.register("application/vnd.ms-excel.addin.macroEnabled.12", "xlam");
			instance.register("application/vnd.ms-excel.sheet.binary.macroEnabled.12", "xlsb");
			instance.register("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xlsx");
			instance.register("application/vnd.ms-excel.sheet.macroEnabled.12", "xlsm");
			instance.register("application/vnd.ms-excel.template.macroEnabled.12", "xltm");
			instance.register("application/vnd.openxmlformats-officedocument.spreadsheetml.template", "xltx");

			// These types get several extensions each; the type-to-extension map keeps only the
			// first, so application/vnd.ms-excel yields "xls" and application/vnd.ms-powerpoint
			// yields "ppt".
			instance.register("application/msword", "doc");
			instance.register("application/msword", "dot");
			instance.register("application/vnd.ms-excel", "xls");
			instance.register("application/vnd.ms-excel", "xlt");
			instance.register("application/vnd.ms-excel", "xla");
			instance.register("application/vnd.ms-powerpoint", "ppt");
			// "pot" is registered again further down as text/plain, which replaces this entry, so
			// getMimeType("pot") returns text/plain while application/vnd.ms-powerpoint still
			// keeps "ppt".
			instance.register("application/vnd.ms-powerpoint", "pot");
			instance.register("application/vnd.ms-powerpoint", "pps");
			instance.register("application/vnd.ms-powerpoint", "ppa");

			instance.register("application/andrew-inset", "ez");
			instance.register("application/dsptype", "tsp");
			// "spl" is registered again below as application/x-futuresplash, and that later type
			// is what getMimeType("spl") returns; this line still makes "spl" the extension kept
			// for application/futuresplash.
			instance.register("application/futuresplash", "spl");
			instance.register("application/hta", "hta");
			instance.register("application/mac-binhex40", "hqx");
			// "cpt" is later registered as image/x-corelphotopaint, which becomes its lookup
			// result; application/mac-compactpro keeps "cpt" only in the type-to-extension map.
			instance.register("application/mac-compactpro", "cpt");
			instance.register("application/mathematica", "nb");
			instance.register("application/msaccess", "mdb");
			instance.register("application/oda", "oda");
			instance.register("application/ogg", "ogg");
			instance.register("application/pdf", "pdf");
			instance.register("application/pgp-keys", "key");
			instance.register("application/pgp-signature", "pgp");
			instance.register("application/pics-rules", "prf");
			instance.register("application/rar", "rar");
			instance.register("application/kz", "kz");
			instance.register("application/x-7z-compressed", "7z");
			instance.register("application/rdf+xml", "rdf");
			instance.register("application/rss+xml", "rss");
			// "apk" is registered a second time below with this same type, which changes neither
			// map.
			instance.register("application/vnd.android.package-archive", "apk");
			instance.register("application/vnd.cinderella", "cdy");
			instance.register("application/vnd.ms-pki.stl", "stl");
			instance.register("application/vnd.oasis.opendocument.database", "odb");
			instance.register("application/vnd.oasis.opendocument.formula", "odf");
			instance.register("application/vnd.oasis.opendocument.graphics", "odg");
			instance.register("application/vnd.oasis.opendocument.graphics-template", "otg");
			instance.register("application/vnd.oasis.opendocument.image", "odi");
			instance.register("application/vnd.oasis.opendocument.spreadsheet", "ods");
			instance.register("application/vnd.oasis.opendocument.spreadsheet-template", "ots");
			instance.register("application/vnd.oasis.opendocument.text", "odt");
			instance.register("application/vnd.oasis.opendocument.text-master", "odm");
			instance.register("application/vnd.oasis.opendocument.text-template", "ott");
			instance.register("application/vnd.oasis.opendocument.text-web", "oth");
			instance.register("application/vnd.rim.cod", "cod");
			instance.register("application/vnd.smaf", "mmf");
			instance.register("application/vnd.stardivision.calc", "sdc");
			instance.register("application/vnd.stardivision.draw", "sda");
			instance.register("application/vnd.stardivision.impress", "sdd");
			instance.register("application/vnd.stardivision.impress", "sdp");
			instance.register("application/vnd.stardivision.math", "smf");
			instance.register("application/vnd.stardivision.writer", "sdw");
			instance.register("application/vnd.stardivision.writer", "vor");
			instance.register("application/vnd.stardivision.writer-global", "sgl");
			instance.register("application/vnd.sun.xml.calc", "sxc");
			instance.register("application/vnd.sun.xml.calc.template", "stc");
			instance.register("application/vnd.sun.xml.draw", "sxd");
			instance.register("application/vnd.sun.xml.draw.template", "std");
			instance.register("application/vnd.sun.xml.impress", "sxi");
			instance.register("application/vnd.sun.xml.impress.template", "sti");
			instance.register("application/vnd.sun.xml.math", "sxm");
			instance.register("application/vnd.sun.xml.writer", "sxw");
			instance.register("application/vnd.sun.xml.writer.global", "sxg");
			instance.register("application/vnd.sun.xml.writer.template", "stw");
			instance.register("application/vnd.visio", "vsd");
			instance.register("application/x-abiword", "abw");
			instance.register("application/x-apple-diskimage", "dmg");
			instance.register("application/x-bcpio", "bcpio");
			instance.register("application/x-bittorrent", "torrent");
			instance.register("application/x-cdf", "cdf");
			instance.register("application/x-cdlink", "vcd");
			instance.register("application/x-chess-pgn", "pgn");
			instance.register("application/x-cpio", "cpio");
			instance.register("application/x-debian-package", "deb");
			instance.register("application/x-debian-package", "udeb");
			instance.register("application/x-director", "dcr");
			instance.register("application/x-director", "dir");
			instance.register("application/x-director", "dxr");
			instance.register("application/x-dms", "dms");
			instance.register("application/x-doom", "wad");
			instance.register("application/x-dvi", "dvi");

			instance.register("audio/flac", "flac");
			instance.register("application/x-font", "pfa");
			instance.register("application/x-font", "pfb");
			instance.register("application/x-font", "gsf");
			instance.register("application/x-font", "pcf");
			// getExtension returns only the text after the last dot, so "font.pcf.Z" gives "Z" and
			// misses this key; it matches only when "pcf.Z" itself is passed to getMimeType.
			instance.register("application/x-font", "pcf.Z");
			instance.register("application/x-freemind", "mm");

			instance.register("application/x-futuresplash", "spl");
			instance.register("application/x-gnumeric", "gnumeric");
			instance.register("application/x-go-sgf", "sgf");
			instance.register("application/x-graphing-calculator", "gcf");
			instance.register("application/x-gtar", "gtar");
			// "tgz" and "taz" both resolve to application/x-gtar, while that type keeps "gtar" as
			// its extension because "gtar" was registered first.
			instance.register("application/x-gtar", "tgz");
			instance.register("application/x-gtar", "taz");
			instance.register("application/x-hdf", "hdf");
			instance.register("application/x-ica", "ica");
			// With getExtension, "archive.tar.gz" yields "gz" and so resolves to
			// application/x-gzip, not to a tar type.
			instance.register("application/x-gzip", "gz");
			instance.register("application/x-bzip2", "bz2");
			instance.register("application/zip", "zip");
			instance.register("application/x-tar", "tar");
			// Same pair as the earlier "apk" entry; the repeat leaves both maps as they were, as
			// does the repeated "tar" entry below.
			instance.register("application/vnd.android.package-archive", "apk");

			instance.register("application/x-java-archive", "jar");
			instance.register("application/x-internet-signup", "ins");
			instance.register("application/x-internet-signup", "isp");
			instance.register("application/x-iphone", "iii");
			instance.register("application/x-iso9660-image", "iso");
			instance.register("application/x-jmol", "jmz");
			instance.register("application/x-kchart", "chrt");
			instance.register("application/x-killustrator", "kil");
			instance.register("application/x-koan", "skp");
			instance.register("application/x-koan", "skd");
			instance.register("application/x-koan", "skt");
			instance.register("application/x-koan", "skm");
			instance.register("application/x-kpresenter", "kpr");
			instance.register("application/x-kpresenter", "kpt");
			instance.register("application/x-kspread", "ksp");
			instance.register("application/x-kword", "kwd");
			instance.register("application/x-kword", "kwt");
			instance.register("application/x-latex", "latex");
			instance.register("application/x-lha", "lha");
			instance.register("application/x-lzh", "lzh");
			instance.register("application/x-lzx", "lzx");
			instance.register("application/x-maker", "frm");
			instance.register("application/x-maker", "maker");
			instance.register("application/x-maker", "frame");
			instance.register("application/x-maker", "fb");
			instance.register("application/x-maker", "book");
			instance.register("application/x-maker", "fbdoc");
			instance.register("application/x-mif", "mif");
			instance.register("application/x-ms-wmd", "wmd");
			instance.register("application/x-ms-wmz", "wmz");
			instance.register("application/x-msi", "msi");
			instance.register("application/x-ns-proxy-autoconfig", "pac");
			instance.register("application/x-nwc", "nwc");
			instance.register("application/x-object", "o");
			instance.register("application/x-oz-application", "oza");
			instance.register("application/x-pkcs7-certreqresp", "p7r");
			instance.register("application/x-pkcs7-crl", "crl");
			instance.register("application/x-quicktimeplayer", "qtl");
			instance.register("application/x-shar", "shar");
			instance.register("application/x-stuffit", "sit");
			instance.register("application/x-sv4cpio", "sv4cpio");
			instance.register("application/x-sv4crc", "sv4crc");
			instance.register("application/x-tar", "tar");
			instance.register("application/x-texinfo", "texinfo");
			instance.register("application/x-texinfo", "texi");
			instance.register("application/x-troff", "t");
			instance.register("application/x-troff", "roff");
			instance.register("application/x-troff-man", "man");
			instance.register("application/x-ustar", "ustar");
			instance.register("application/x-wais-source", "src");
			instance.register("application/x-wingz", "wz");
			instance.register("application/x-webarchive", "webarchive");
			instance.register("application/x-x509-ca-cert", "crt");
			instance.register("application/x-xcf", "xcf");
			instance.register("application/x-xfig", "fig");

			instance.register("audio/basic", "snd");
			instance.register("audio/midi", "mid");
			instance.register("audio/midi", "midi");
			instance.register("audio/midi", "kar");
			instance.register("audio/mpeg", "mpga");
			instance.register("audio/mpeg", "mpega");
			instance.register("audio/mpeg", "mp2");
			// "mp3" resolves to audio/mpeg, while audio/mpeg's own extension stays "mpga", the
			// first one registered for it.
			instance.register("audio/mpeg", "mp3");
			instance.register("audio/x-m4a", "m4a");
			// audio/x-mpegurl registers "m3u" again below, so getMimeType("m3u") returns that type
			// instead of audio/mpegurl.
			instance.register("audio/mpegurl", "m3u");
			instance.register("audio/prs.sid", "sid");
			instance.register("audio/x-aiff", "aif");
			instance.register("audio/x-aiff", "aiff");
			instance.register("audio/x-aiff", "aifc");
			instance.register("audio/x-gsm", "gsm");
			instance.register("audio/x-mpegurl", "m3u");
			instance.register("audio/x-ms-wma", "wma");
			instance.register("audio/x-ms-wax", "wax");
			// "ra" is taken over by audio/x-realaudio a few entries later, so it resolves there;
			// audio/x-pn-realaudio still keeps "ra" as its extension.
			instance.register("audio/x-pn-realaudio", "ra");
			instance.register("audio/x-pn-realaudio", "rm");
			instance.register("audio/x-pn-realaudio", "ram");
			instance.register("audio/x-realaudio", "ra");
			instance.register("audio/x-scpls", "pls");
			instance.register("audio/x-sd2", "sd2");
			instance.register("audio/x-wav", "wav");

			// image/x-ms-bmp later registers "bmp" again and becomes its lookup result, while
			// image/bmp keeps "bmp" in the other direction.
			instance.register("image/bmp", "bmp");
			instance.register("image/gif", "gif");
			// image/ico keeps "cur" as its extension; "ico" is later claimed by image/x-icon, so
			// getMimeType("ico") returns image/x-icon.
			instance.register("image/ico", "cur");
			instance.register("image/ico", "ico");
			instance.register("image/ief", "ief");
			// "jpg" and "jpe" also map to image/jpeg, but the type's kept extension is "jpeg"
			// because it comes first.
			instance.register("image/jpeg", "jpeg");
			instance.register("image/jpeg", "jpg");
			instance.register("image/jpeg", "jpe");
			instance.register("image/pcx", "pcx");
			instance.register("image/png", "png");
			instance.register("image/svg+xml", "svg");
			instance.register("image/svg+xml", "svgz");
			instance.register("image/tiff", "tiff");
			instance.register("image/tiff", "tif");
			instance.register("image/vnd.djvu", "djvu");
			instance.register("image/vnd.djvu", "djv");
			instance.register("image/vnd.wap.wbmp", "wbmp");
			instance.register("image/x-cmu-raster", "ras");
			instance.register("image/x-coreldraw", "cdr");
			instance.register("image/x-coreldrawpattern", "pat");
			instance.register("image/x-coreldrawtemplate", "cdt");
			instance.register("image/x-corelphotopaint", "cpt");
			instance.register("image/x-icon", "ico");
			instance.register("image/x-jg", "art");
			instance.register("image/x-jng", "jng");
			instance.register("image/x-ms-bmp", "bmp");
			instance.register("image/x-photoshop", "psd");
			instance.register("image/x-portable-anymap", "pnm");
			instance.register("image/x-portable-bitmap", "pbm");
			instance.register("image/x-portable-graymap", "pgm");
			instance.register("image/x-portable-pixmap", "ppm");
			instance.register("image/x-rgb", "rgb");
			instance.register("image/x-xbitmap", "xbm");
			instance.register("image/x-xpixmap", "xpm");
			instance.register("image/x-xwindowdump", "xwd");

			instance.register("model/iges", "igs");
			instance.register("model/iges", "iges");
			instance.register("model/mesh", "msh");
			instance.register("model/mesh", "mesh");
			instance.register("model/mesh", "silo");

			instance.register("text/calendar", "ics");
			instance.register("text/calendar", "icz");
			instance.register("text/comma-separated-values", "csv");
			instance.register("text/css", "css");
			instance.register("text/h323", "323");
			instance.register("text/iuls", "uls");
			instance.register("text/mathml", "mml");
			instance.register("text/html", "htm");
			instance.register("text/html", "html");
			// This is the first text/plain registration, so "ini", not the later "txt", is the
			// extension kept for text/plain.
			instance.register("text/plain", "ini");
			instance.register("text/plain", "rc");
			instance.register("video/x-m4v", "m4v");
			instance.register("text/plain", "txt");
			instance.register("text/plain", "asc");
			instance.register("text/plain", "text");
			instance.register("text/plain", "diff");
			// Overrides the earlier PowerPoint entry for "pot", so this is the type
			// getMimeType("pot") returns.
			instance.register("text/plain", "pot");
			instance.register("text/xml", "xml");
			instance.register("text/plain", "prop");
			instance.register("text/richtext", "rtx");
			instance.register("text/rtf", "rtf");
			instance.register("text/texmacs", "ts");
			instance.register("text/text", "phps");
			instance.register("text/tab-separated-values", "tsv");
			instance.register("text/x-bibtex", "bib");
			instance.register("text/x-boo", "boo");
			instance.register("text/x-c++hdr", "h++");
			instance.register("text/x-c++hdr", "hpp");
			instance.register("text/x-c++hdr", "hxx");
			instance.register("text/x-c++hdr", "hh");
			instance.register("text/x-c++src", "c++");
			instance.register("text/x-c++src", "cpp");
			instance.register("text/x-c++src", "cxx");
			instance.register("text/x-chdr", "h");
			instance.register("text/x-component", "htc");
			instance.register("text/x-csh", "csh");
			instance.register("text/x-csrc", "c");
			instance.register("text/x-dsrc", "d");
			instance.register("text/x-haskell", "hs");
			instance.register("text/x-java", "java");
			instance.register("text/x-literate-haskell", "lhs");
			instance.register("text/x-moc", "moc");
			instance.register("text/x-pascal", "p");
			instance.register("text/x-pascal", "pas");
			instance.register("text/x-pcs-gcd", "gcd");
			instance.register("text/x-setext", "etx");
			instance.register("text/x-tcl", "tcl");
			instance.register("text/x-tex", "tex");
			instance.register("text/x-tex", "ltx");
			instance.register("text/x-tex", "sty");
			instance.register("text/x-tex", "cls");
			instance.register("text/x-vcalendar", "vcs");
			instance.register("text/x-vcard", "vcf");
			// "3gp" and "3g2" map to video/3gpp, which keeps "3gp", while "3gpp" alone maps to
			// audio/3gpp.
			instance.register("video/3gpp", "3gp");
			instance.register("audio/3gpp", "3gpp");
			instance.register("video/3gpp", "3g2");
			instance.register("video/dl", "dl");
			instance.register("video/dv", "dif");
			instance.register("video/dv", "dv");
			instance.register("video/fli", "fli");
			instance.register("video/mpeg", "mpeg");
			instance.register("video/mpeg", "mpg");
			instance.register("video/mpeg", "mpe");
			instance.register("video/mp4", "mp4");
			// Keys are case-sensitive, so only the exact text "VOB" finds video/mpeg; "vob"
			// returns null, and video/mpeg's kept extension stays "mpeg".
			instance.register("video/mpeg", "VOB");
			instance.register("video/quicktime", "qt");
			instance.register("video/quicktime", "mov");
			instance.register("video/vnd.mpegurl", "mxu");
			instance.register("video/x-la-asf", "lsf");
			instance.register("video/x-la-asf", "lsx");
			instance.register("video/x-mng", "mng");
			instance.register("video/x-ms-asf", "asf");
			instance.register("video/x-ms-asf", "asx");
			instance.register("video/x-ms-wm", "wm");
			instance.register("video/x-ms-wmv", "wmv");
			instance.register("video/x-ms-wmx", "wmx");
			instance.register("video/x-ms-wvx", "wvx");
			instance.register("video/x-msvideo", "avi");
			instance.register("video/x-sgi-movie", "movie");
			instance.register("x-conference/x-cooltalk", "ice");
			instance.register("x-epoc/x-sisx-app", "sisx");
		
			instance.register("application/x-httpd-php", "php");
			instance.register("application/x-httpd-php3", "php3");
			instance.register("application/x-httpd-php4", "php4");
			instance.register("application/x-httpd-php3-preprocessed", "php3p");

			instance.register("video/vnd.rn-realvideo", "rmvb");
			instance.register("application/epub+zip", "epub");
			instance.register("audio/x-amr", "amr");
			instance.register("audio/x-aac", "aac");
			instance.register("audio/amr-wb", "awb");
			// "ape" is the only extension registered for application/octet-stream, so it is also
			// that type's kept extension.
			instance.register("application/octet-stream", "ape");
			instance.register("audio/3ga", "3ga");
			instance.register("application/x-sqlite3", "db");	
			// text/plain already has its kept extension, so this adds only the "log" lookup key.
			instance.register("text/plain", "log");
			instance.register("audio/melody", "imy");
		}
		return instance;
	}

	/**
	 * Works on the raw string without reading the maps, so it needs no instance; it returns "" for
	 * null, empty text, a last segment with no dot, or a trailing dot.
	 */
	public static String getExtension(String pUrl) {
		String pURL = pUrl;
	    int pos;

	    if (pURL == null) {
	    	return "";
	    }

	    int len = pURL.length();
		if (len > 0) {
			// drop the query part
			pos = pURL.lastIndexOf('?');
			// A '?' at index 0 is not cut off, so "?a.b" stays whole and still yields "b".
			if (pos > 0) {
				pURL = pURL.substring(0, pos);
			}

			// keep only the last path segment
	    	int start = pURL.lastIndexOf('/');
	    	if (start >=0) {
	    		pURL = pURL.substring(start + 1);
		    }

	    	len = pURL.length();
	    	// A path ending in '/' leaves an empty segment here, which falls through to "".
	    	if (len > 0) {						
				pos = pURL.lastIndexOf('.');
				// Splits at the last dot only, so "b.tar.gz" gives "gz", "file." gives "", and
				// "a.b/c" gives "" because the dot sat in a removed directory part. Case is kept,
				// so "PHOTO.JPG" gives "JPG", which getMimeType will not find among the lowercase
				// keys.
				if (pos >= 0) {
					return pURL.substring(pos + 1);
				}
			}
	    }
	    return "";
	}

	/**
	 * Called only while getInstance fills the maps; the two directions resolve duplicates in
	 * opposite ways.
	 */
	private void register(String mimeType, String extension) {
		if (!extensionByMime.containsKey(mimeType))
			extensionByMime.put(mimeType, extension);
		// Unconditional put, so each new registration of an extension replaces its earlier type.
		mimeByExtension.put(extension, mimeType);
	}

	/**
	 * Returns null for null or empty input and for any extension never registered; matching is
	 * exact, so "jpg" gives image/jpeg and "JPG" gives null.
	 */
	public final String getMimeType(String extension) {
		return extension == null || extension.length() <= 0 ? null : (String) mimeByExtension
				.get(extension);
	}
}
