/*
 * Runs a small regular-expression experiment and prints what it finds. main compiles a pattern for
 * one or more consecutive input tags and applies it with Matcher.matches() to a short inline
 * string of three tags. It prints "matches" and each captured group, or "no match" when the whole
 * string cannot be covered. The class also holds a complete XHTML login page as a static string,
 * built once when the class loads. Nothing is kept between calls except that constant, so main can
 * run any number of times with the same output.
 */
package com.dx.ebillett.test;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every member is static and no constructor is declared, so Java supplies a public no-argument one
 * that does nothing. All the behaviour is in main, run as a plain console program.
 */
public class TestRegexp {

    /**
     * A complete XHTML login page: doctype, head with meta, stylesheet, script and icon links, a
     * body with a POST login form, a language list, a footer and several inline scripts. It is
     * built by joining string literals with +, and each piece ends in "\n", so the page keeps its
     * original line breaks. Quotes inside the markup are escaped as \", and backslashes in the
     * JavaScript URLs are doubled so the page holds the \/ sequences. The form's hidden, text,
     * password, checkbox and submit inputs are often split across several lines. That matters to
     * any pattern whose dot does not match line terminators.
     */
    private static String text = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\"\n" +
            "        \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">\n" +
            "<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"nb\" lang=\"nb\" id=\"facebook\" class=\" no_js\">\n" +
            "<head>\n" +
            "    <meta http-equiv=\"Content-type\" content=\"text/html; charset=utf-8\"/>\n" +
            "    <meta http-equiv=\"Content-language\" content=\"nb\"/>\n" +
            "    <script type=\"text/javascript\">\n" +
            "        //<![CDATA[\n" +
            "        CavalryLogger = false;\n" +
            "        window._is_quickling_index = \"\";\n" +
            "        //]]>\n" +
            "    </script>\n" +
            "    <noscript>\n" +
            "        <meta http-equiv=refresh content=\"0; URL=?_fb_noscript=1\"/>\n" +
            "    </noscript>\n" +
            "\n" +
            "    <meta name=\"robots\" content=\"noodp,noydir\"/>\n" +
            "    <meta name=\"description\"\n" +
            "          content=\" Facebook er et sosialt verktøy som hjelper deg med å holde kontakten med venner og andre som jobber, studerer og lever rundt deg. Du kan bruke Facebook til å få med deg siste nytt om vennene dine, laste opp ubegrensede mengder med bilder, publiseringskoblinger og videoer og til å finne ut mer om folk du treffer.\"/>\n" +
            "    <title>Logg inn | Facebook</title>\n" +
            "\n" +
            "    <link type=\"text/css\" rel=\"stylesheet\" href=\"http://static.ak.fbcdn.net/rsrc.php/z1AA7/hash/9ald2a7h.css\"/>\n" +
            "    <link type=\"text/css\" rel=\"stylesheet\" href=\"http://static.ak.fbcdn.net/rsrc.php/z3PVD/hash/7zlbnr0m.css\"/>\n" +
            "    <link type=\"text/css\" rel=\"stylesheet\" href=\"http://static.ak.fbcdn.net/rsrc.php/z7NKF/hash/9ov6e8rs.css\"/>\n" +
            "    <link type=\"text/css\" rel=\"stylesheet\" href=\"http://static.ak.fbcdn.net/rsrc.php/zC3G6/hash/8orw6oq0.css\"/>\n" +
            "    <link type=\"text/css\" rel=\"stylesheet\" href=\"http://static.ak.fbcdn.net/rsrc.php/z3O19/hash/1kznnav0.css\"/>\n" +
            "    <link type=\"text/css\" rel=\"stylesheet\" href=\"http://static.ak.fbcdn.net/rsrc.php/z8HPH/hash/asjtsf1f.css\"/>\n" +
            "    <link rel=\"stylesheet\" href=\"http://static.ak.fbcdn.net/rsrc.php/z5GA1/hash/6v71a1ic.css\" type=\"text/css\"/>\n" +
            "\n" +
            "    <script type=\"text/javascript\" src=\"http://static.ak.fbcdn.net/rsrc.php/z49PH/hash/9p47jvzp.js\"></script>\n" +
            "\n" +
            "    <link rel=\"search\" type=\"application/opensearchdescription+xml\"\n" +
            "          href=\"http://static.ak.fbcdn.net/rsrc.php/zBOV4/hash/10jfw8tc.xml\" title=\"Facebook\"/>\n" +
            "    <link rel=\"shortcut icon\" href=\"http://static.ak.fbcdn.net/rsrc.php/z9Q0Q/hash/8yhim1ep.ico\"/>\n" +
            "</head>\n" +
            "<body class=\"login_page UIPage_LoggedOut safari4 Locale_nb_NO\">\n" +
            "<div id=\"FB_HiddenContainer\" style=\"position:absolute; top:-10000px; width:0px; height:0px;\"></div>\n" +
            "<div id=\"blueBar\" class=\"loggedOut\"></div>\n" +
            "<div id=\"globalContainer\">\n" +
            "    <div id=\"menubar_container\" class=\"fb_menubar_show_register\">\n" +
            "        <div id=\"fb_menubar\" class=\"fb_menubar_logged_out clearfix\">\n" +
            "            <ul id=\"fb_menubar_core\" class=\"fb_menu_list\">\n" +
            "                <li class=\"fb_menu\" id=\"fb_menubar_logo\"><a href=\"http://www.facebook.com\" class=\"fb_logo_link\"\n" +
            "                                                            title=\"Gå til hovedsiden\"><img class=\"fb_logo_img img\"\n" +
            "                                                                                           src=\"http://static.ak.fbcdn.net/rsrc.php/z12E0/hash/8q2anwu7.gif\"\n" +
            "                                                                                           alt=\"Facebook- logo\"/></a>\n" +
            "                </li>\n" +
            "            </ul>\n" +
            "            <ul id=\"fb_menubar_aux\" class=\"fb_menu_list\"></ul>\n" +
            "        </div>\n" +
            "        <div class=\"signup_bar_container\">\n" +
            "            <div class=\"signup_box clearfix\">\n" +
            "                <a class=\"signup_btn UIButton UIButton_Green UIButton_Large UIActionButton_SuppressMargin UIActionButton\"\n" +
            "                   href=\"/r.php?locale=nb_NO\"><span class=\"UIButton_Text\">Registrer deg</span></a>\n" +
            "\n" +
            "                <div class=\"signup_box_content\"><span>Facebook hjelper deg med å holde kontakten og dele med menneskene i livet ditt.</span>\n" +
            "                </div>\n" +
            "            </div>\n" +
            "        </div>\n" +
            "    </div>\n" +
            "    <div id=\"dropmenu_container\"></div>\n" +
            "    <div id=\"content\" class=\"fb_content clearfix\">\n" +
            "        <div class=\"UIFullPage_Container\">\n" +
            "            <div class=\"login_page_full UIInterstitialContainer clearfix\">\n" +
            "                <div class=\"UIRoundedTransparentBox\">\n" +
            "                    <div class=\"UIRoundedTransparentBox_Inner clearfix\">\n" +
            "                        <div class=\"UIRoundedTransparentBox_Corner UIRoundedTransparentBox_TL\">&nbsp;</div>\n" +
            "                        <div class=\"UIRoundedTransparentBox_Corner UIRoundedTransparentBox_TR\">&nbsp;</div>\n" +
            "                        <div class=\"UIRoundedTransparentBox_Corner UIRoundedTransparentBox_BL\">&nbsp;</div>\n" +
            "                        <div class=\"UIRoundedTransparentBox_Corner UIRoundedTransparentBox_BR\">&nbsp;</div>\n" +
            "                        <div class=\"UIRoundedTransparentBox_Border clearfix\">\n" +
            "                            <div class=\"UIInterstitialBox_Container clearfix\">\n" +
            "                                <div>\n" +
            "                                    <div class=\"title_header add_border\"><h2 class=\"title_h no_icon\">Logg inn på\n" +
            "                                        Facebook</h2></div>\n" +
            "                                    <div class=\"login_form_container\">\n" +
            "                                        <form method=\"POST\"\n" +
            "                                              action=\"https://login.facebook.com/login.php?login_attempt=1\"\n" +
            "                                              id=\"login_form\"><input type=\"hidden\" name=\"charset_test\"\n" +
            "                                                                     value=\"&euro;,&acute;,\u0080,´,?,?,?\"/>\n" +
            "\n" +
            "                                            <div id=\"loginform\" style=\"\"><input type=\"hidden\" id=\"version\"\n" +
            "                                                                                name=\"version\" value=\"1.0\"\n" +
            "                                                                                autocomplete=\"off\"/><input type=\"hidden\"\n" +
            "                                                                                                           id=\"return_session\"\n" +
            "                                                                                                           name=\"return_session\"\n" +
            "                                                                                                           value=\"0\"\n" +
            "                                                                                                           autocomplete=\"off\"/><input\n" +
            "                                                    type=\"hidden\" id=\"session_key_only\" name=\"session_key_only\"\n" +
            "                                                    value=\"0\" autocomplete=\"off\"/><input type=\"hidden\" id=\"trynum\"\n" +
            "                                                                                         name=\"trynum\" value=\"1\"\n" +
            "                                                                                         autocomplete=\"off\"/><input\n" +
            "                                                    type=\"hidden\" name=\"charset_test\" value=\"&euro;,&acute;,\u0080,´,?,?,?\"/><input\n" +
            "                                                    type=\"hidden\" id=\"lsd\" name=\"lsd\" value=\"NVfDK\" autocomplete=\"off\"/>\n" +
            "\n" +
            "                                                <div class=\"form_row clearfix \"><label for=\"email\" id=\"label_email\"\n" +
            "                                                                                       class=\"login_form_label\">E-post:</label><input\n" +
            "                                                        type=\"text\" class=\"inputtext\" id=\"email\" name=\"email\"\n" +
            "                                                        value=\"user@mail.example\" onkeypress=\"formchange()\"/></div>\n" +
            "                                                <div class=\"form_row clearfix \"><label for=\"pass\" id=\"label_pass\"\n" +
            "                                                                                       class=\"login_form_label\">Passord:</label><input\n" +
            "                                                        type=\"password\" class=\"inputpassword\" id=\"pass\" name=\"pass\"\n" +
            "                                                        value=\"\"/></div>\n" +
            "                                                <label class=\"persistent\"><input type=\"checkbox\" class=\"inputcheckbox \"\n" +
            "                                                                                 id=\"persistent_inputcheckbox\"\n" +
            "                                                                                 name=\"persistent\" value=\"1\"/><span\n" +
            "                                                        id=\"persistent_login_text\">Forbli pålogget</span></label>\n" +
            "\n" +
            "                                                <div id=\"buttons\" class=\"form_row clearfix\"><label\n" +
            "                                                        class=\"login_form_label\"></label><label\n" +
            "                                                        class=\"uiButton uiButtonConfirm uiButtonLarge\"><input\n" +
            "                                                        value=\"Logg inn\" name=\"login\" onclick=\"\" type=\"submit\"/></label>\n" +
            "                                                    eller <strong><a\n" +
            "                                                            href=\"http://www.facebook.com/r.php?possible_fb_user=1&amp;app_id=0&amp;is_enabled=1&amp;next=&amp;locale=nb_NO\"\n" +
            "                                                            id=\"reg_btn_link\" target=\"_blank\" rel=\"nofollow\">Registrer\n" +
            "                                                        deg på Facebook</a></strong></div>\n" +
            "                                                <p class=\"reset_password form_row\"><a\n" +
            "                                                        href=\"http://www.facebook.com/reset.php?locale=nb_NO\">Glemt\n" +
            "                                                    passordet?</a></p></div>\n" +
            "                                        </form>\n" +
            "                                    </div>\n" +
            "                                </div>\n" +
            "                            </div>\n" +
            "                        </div>\n" +
            "                    </div>\n" +
            "                </div>\n" +
            "                <div>\n" +
            "                    <div class=\"linear_language\">\n" +
            "                        <ul>\n" +
            "                            <li><a href=\"http://www.facebook.com/login.php\" title=\"English (US)\"\n" +
            "                                   onclick=\"intl_set_cookie_locale(&quot;en_US&quot;, &quot;http:\\/\\/www.facebook.com\\/login.php&quot;, &quot;TOP_LOCALES&quot;); return false;\">English\n" +
            "                                (US)</a></li>\n" +
            "                            <li><a href=\"http://nb-no.facebook.com/login.php\" title=\"Norwegian (bokmal)\"\n" +
            "                                   onclick=\"intl_set_cookie_locale(&quot;nb_NO&quot;, &quot;http:\\/\\/nb-no.facebook.com\\/login.php&quot;, &quot;TOP_LOCALES&quot;); return false;\">Norsk\n" +
            "                                (bokmål)</a></li>\n" +
            "                            <li><a href=\"http://nn-no.facebook.com/login.php\" title=\"Norwegian (nynorsk)\"\n" +
            "                                   onclick=\"intl_set_cookie_locale(&quot;nn_NO&quot;, &quot;http:\\/\\/nn-no.facebook.com\\/login.php&quot;, &quot;TOP_LOCALES&quot;); return false;\">Norsk\n" +
            "                                (nynorsk)</a></li>\n" +
            "                            <li><a href=\"http://es-la.facebook.com/login.php\" title=\"Spanish\"\n" +
            "                                   onclick=\"intl_set_cookie_locale(&quot;es_LA&quot;, &quot;http:\\/\\/es-la.facebook.com\\/login.php&quot;, &quot;TOP_LOCALES&quot;); return false;\">Español</a>\n" +
            "                            </li>\n" +
            "                            <li><a href=\"http://pt-br.facebook.com/login.php\" title=\"Portuguese (Brazil)\"\n" +
            "                                   onclick=\"intl_set_cookie_locale(&quot;pt_BR&quot;, &quot;http:\\/\\/pt-br.facebook.com\\/login.php&quot;, &quot;TOP_LOCALES&quot;); return false;\">Português\n" +
            "                                (Brasil)</a></li>\n" +
            "                            <li><a href=\"http://fr-fr.facebook.com/login.php\" title=\"French (France)\"\n" +
            "                                   onclick=\"intl_set_cookie_locale(&quot;fr_FR&quot;, &quot;http:\\/\\/fr-fr.facebook.com\\/login.php&quot;, &quot;TOP_LOCALES&quot;); return false;\">Français\n" +
            "                                (France)</a></li>\n" +
            "                            <li><a href=\"http://de-de.facebook.com/login.php\" title=\"German\"\n" +
            "                                   onclick=\"intl_set_cookie_locale(&quot;de_DE&quot;, &quot;http:\\/\\/de-de.facebook.com\\/login.php&quot;, &quot;TOP_LOCALES&quot;); return false;\">Deutsch</a>\n" +
            "                            </li>\n" +
            "                            <li><a href=\"http://it-it.facebook.com/login.php\" title=\"Italian\"\n" +
            "                                   onclick=\"intl_set_cookie_locale(&quot;it_IT&quot;, &quot;http:\\/\\/it-it.facebook.com\\/login.php&quot;, &quot;TOP_LOCALES&quot;); return false;\">Italiano</a>\n" +
            "                            </li>\n" +
            "                            <li><a href=\"http://ar-ar.facebook.com/login.php\" title=\"Arabic\"\n" +
            "                                   onclick=\"intl_set_cookie_locale(&quot;ar_AR&quot;, &quot;http:\\/\\/ar-ar.facebook.com\\/login.php&quot;, &quot;TOP_LOCALES&quot;); return false;\">???????</a>\n" +
            "                            </li>\n" +
            "                            <li><a href=\"http://hi-in.facebook.com/login.php\" title=\"Hindi\"\n" +
            "                                   onclick=\"intl_set_cookie_locale(&quot;hi_IN&quot;, &quot;http:\\/\\/hi-in.facebook.com\\/login.php&quot;, &quot;TOP_LOCALES&quot;); return false;\">??????</a>\n" +
            "                            </li>\n" +
            "                            <li><a rel=\"dialog\"\n" +
            "                                   href=\"/ajax/intl/language_dialog.php?uri=http%3A%2F%2Fwww.facebook.com%2Flogin.php&amp;source=TOP_LOCALES_DIALOG\"\n" +
            "                                   title=\"Vis flere språk\" class=\"chevron\">&raquo;</a></li>\n" +
            "                        </ul>\n" +
            "                    </div>\n" +
            "                </div>\n" +
            "            </div>\n" +
            "        </div>\n" +
            "    </div>\n" +
            "    <div id=\"pageFooter\">\n" +
            "        <div id=\"contentCurve\"></div>\n" +
            "        <div id=\"footerContainer\">\n" +
            "            <div id=\"footerLeft\">\n" +
            "                <div class=\"copyright\" id=\"pagefooter_copyright\"><span title=\"HPHP\">Facebook </span><span id=\"rtime\"\n" +
            "                                                                                                          title=\"76\">&copy;</span>\n" +
            "                    <span title=\"10.22.192.119\">20</span><span title=\"675192\">10</span></div>\n" +
            "                <div id=\"locale_selector_dialog_onclick\"><a rel=\"dialog\"\n" +
            "                                                            href=\"/ajax/intl/language_dialog.php?uri=http%3A%2F%2Fwww.facebook.com%2Flogin.php\"\n" +
            "                                                            class=\"intl_selector_dialog_a\" title=\"Norwegian (bokmal)\">Norsk\n" +
            "                    (bokmål)</a></div>\n" +
            "            </div>\n" +
            "            <div id=\"footerRight\"><a href=\"http://www.facebook.com/facebook?ref=pf\" accesskey=\"8\">Om</a><a\n" +
            "                    href=\"/campaign/landing.php?placement=pflo&amp;campaign_id=402047449186&amp;extra_1=0\">Annonsering</a><a\n" +
            "                    href=\"http://developers.facebook.com/?ref=pf\">Utviklere</a><a\n" +
            "                    href=\"http://www.facebook.com/careers/?ref=pf\">Karrierer</a><a\n" +
            "                    href=\"http://www.facebook.com/terms.php?ref=pf\" accesskey=\"9\">Betingelser</a> &bull; <a\n" +
            "                    href=\"http://www.facebook.com//find-friends/?ref=pf\">Finn venner</a><a\n" +
            "                    href=\"http://www.facebook.com/privacy/explanation.php\">Personvern</a><a\n" +
            "                    href=\"http://www.facebook.com/mobile?ref=pf\">Mobil</a><a href=\"http://www.facebook.com/help/?ref=pf\"\n" +
            "                                                                             accesskey=\"0\">Hjelpesenter</a><a\n" +
            "                    href=\"http://blog.facebook.com/blog.php\">Blogg</a><a\n" +
            "                    href=\"http://www.facebook.com/facebook-widgets/?ref=pf\">Widgets</a></div>\n" +
            "        </div>\n" +
            "    </div>\n" +
            "</div>\n" +
            "<script type=\"text/javascript\">/* <![CDATA[ */\n" +
            "if (top != self) {\n" +
            "    try {\n" +
            "        if (top.location.hostname.indexOf(\"apps\") >= 0) {\n" +
            "            throw 1;\n" +
            "        }\n" +
            "    } catch (e) {\n" +
            "        setTimeout(function() {\n" +
            "            var fb_cj_img = new Image();\n" +
            "            fb_cj_img.src = \"http:\\/\\/error.facebook.com\\/common\\/scribe_endpoint.php?c=si_clickjacking&m&t=4630\";\n" +
            "        }, 5000);\n" +
            "    }\n" +
            "}\n" +
            "/* ]]> */</script>\n" +
            "<script type=\"text/javascript\">\n" +
            "    Env = {user:0,locale:\"nb_NO\",method:\"GET\",dev:0,start:(new Date()).getTime(),ps_limit:5,ps_ratio:4,svn_rev:239969,vip:\"69.63.180.11\",static_base:\"http:\\/\\/static.ak.fbcdn.net\\/\",www_base:\"http:\\/\\/www.facebook.com\\/\",tlds:[\"com\"],rep_lag:2,pc:{\"m\":\"1.0.3\",\"l\":\"1.0.3\",\"axi\":true},fb_dtsg:null,silent_oops_errors:\"1\",ffid1:\"f0mEMI5ACgDUiKSBr4Yd6g\",ffid2:\"RQWqJ01v56A3q795ArTOJg\",ffid3:\"MTI3MjAzOTQ3Ni0xMTcyNzFkYjg4MGY2Y2UxMDJhOTc5NzI1OTIyYTdkYjhkN2EwYTk4MTNhMjk4MGE4MjNiNw..\",ffid4:\"lqAqToMGjyNAHcjL8xWLUA\",ffver:58931};\n" +
            "</script>\n" +
            "\n" +
            "<script type=\"text/javascript\">Bootloader.setResourceMap({\"XwwEw\":{\"name\":\"js\\/16hntin0h2m8ssc0.pkg.js\",\"type\":\"js\",\"permanent\":false,\"src\":\"http:\\/\\/static.ak.fbcdn.net\\/rsrc.php\\/z5N5C\\/hash\\/dhdy6xq3.js\"},\"yTr6b\":{\"name\":\"js\\/6lkaw9d8mwkcok80.pkg.js\",\"type\":\"js\",\"permanent\":false,\"src\":\"http:\\/\\/static.ak.fbcdn.net\\/rsrc.php\\/z7HXI\\/hash\\/698utor9.js\"},\"h\\/aO0\":{\"name\":\"css\\/22ar8meiikg00g0o.pkg.css\",\"type\":\"css\",\"permanent\":true,\"src\":\"http:\\/\\/static.ak.fbcdn.net\\/rsrc.php\\/z1AA7\\/hash\\/9ald2a7h.css\"},\"wJKNC\":{\"name\":\"css\\/login.css\",\"type\":\"css\",\"permanent\":false,\"src\":\"http:\\/\\/static.ak.fbcdn.net\\/rsrc.php\\/z3PVD\\/hash\\/7zlbnr0m.css\"},\"6soWF\":{\"name\":\"css\\/9ekogqood2ckckko.pkg.css\",\"type\":\"css\",\"permanent\":false,\"src\":\"http:\\/\\/static.ak.fbcdn.net\\/rsrc.php\\/z7NKF\\/hash\\/9ov6e8rs.css\"},\"38ysj\":{\"name\":\"css\\/2lo2t6hnebmscscs.pkg.css\",\"type\":\"css\",\"permanent\":true,\"src\":\"http:\\/\\/static.ak.fbcdn.net\\/rsrc.php\\/zC3G6\\/hash\\/8orw6oq0.css\"},\"gEdtE\":{\"name\":\"css\\/41jfm3cufz28cs4c.pkg.css\",\"type\":\"css\",\"permanent\":false,\"src\":\"http:\\/\\/static.ak.fbcdn.net\\/rsrc.php\\/z3O19\\/hash\\/1kznnav0.css\"},\"jGkyj\":{\"name\":\"css\\/5rj2zfg6wwg8wck0.pkg.css\",\"type\":\"css\",\"permanent\":true,\"src\":\"http:\\/\\/static.ak.fbcdn.net\\/rsrc.php\\/z8HPH\\/hash\\/asjtsf1f.css\"},\"F+B8D\":{\"name\":\"js\\/19khsprwvtvokwow.pkg.js\",\"type\":\"js\",\"permanent\":false,\"src\":\"http:\\/\\/static.ak.fbcdn.net\\/rsrc.php\\/z49PH\\/hash\\/9p47jvzp.js\"},\"Wj+8k\":{\"name\":\"js\\/3eqd0llcbw6c8wgw.pkg.js\",\"type\":\"js\",\"permanent\":false,\"src\":\"http:\\/\\/static.ak.fbcdn.net\\/rsrc.php\\/zHN42\\/hash\\/5apkcgzt.js\"}});\n" +
            "Bootloader.enableBootload({\"async\":[\"F+B8D\",\"Wj+8k\",\"h\\/aO0\",\"XwwEw\"],\"dialog\":[\"F+B8D\",\"Wj+8k\",\"h\\/aO0\",\"XwwEw\"],\"dom-form\":[\"F+B8D\",\"Wj+8k\",\"h\\/aO0\",\"XwwEw\"],\"async-signal\":[\"Wj+8k\"]});\n" +
            "Arbiter.registerCallback(InitialJSLoader.callback, [\"BOOTLOAD\\/ROADRUNNER_READY\"]);\n" +
            "Arbiter.registerCallback(function() {\n" +
            "    setTimeout(function() {\n" +
            "        InitialJSLoader.load([\"XwwEw\",\"yTr6b\"]);\n" +
            "        Arbiter.inform(\"BOOTLOAD\\/ROADRUNNER_READY\", true, Arbiter.BEHAVIOR_STATE);\n" +
            "    }, 50)\n" +
            "}, [OnloadEvent.ONLOAD_DOMCONTENT_CALLBACK]);</script>\n" +
            "<script type=\"text/javascript\">\n" +
            "\n" +
            "    onloadRegister(function() {\n" +
            "        Bootloader.configurePage([\"h\\/aO0\",\"wJKNC\",\"6soWF\",\"38ysj\",\"gEdtE\",\"jGkyj\"]);\n" +
            "    });\n" +
            "    Bootloader.done([\"h\\/aO0\",\"wJKNC\",\"6soWF\",\"38ysj\",\"gEdtE\",\"jGkyj\"]);\n" +
            "\n" +
            "\n" +
            "    onloadRegister(function () {\n" +
            "        window.loading_page_chrome = true;\n" +
            "        ;\n" +
            "    });\n" +
            "    onloadRegister(function () {\n" +
            "        window.loading_page_chrome = false;\n" +
            "        ;\n" +
            "    });\n" +
            "    onloadRegister(function () {\n" +
            "        useragent();\n" +
            "        ;\n" +
            "    });\n" +
            "    onafterloadRegister(function () {\n" +
            "        onbeforeunloadRegister(function() {\n" +
            "            window.ExitTime = ((new Date()).getTime());\n" +
            "        });\n" +
            "    });\n" +
            "\n" +
            "\n" +
            "</script>\n" +
            "<script type=\"text/javascript\">if (!window.ge) {\n" +
            "    window.ge = function(id) {\n" +
            "        return document.getElementById(id);\n" +
            "    }\n" +
            "}\n" +
            "\n" +
            "window.onload = function() {\n" +
            "    document.cookie = \"test_cookie=1;domain=.facebook.com\";\n" +
            "    var e = ge('email'),\n" +
            "            p = ge('pass');\n" +
            "\n" +
            "    //  We sometimes show you *only* a password prompt, so focus that if there\n" +
            "    //  is no e-mail prompt.\n" +
            "\n" +
            "    try {\n" +
            "        if (e && !e.value) {\n" +
            "            e.focus();\n" +
            "        } else if (p) {\n" +
            "            p.focus();\n" +
            "        }\n" +
            "    } catch (x) {\n" +
            "        if (x.number == -2146826178) {\n" +
            "            // this is a focus error that happens in IE when the fields are\n" +
            "            // hidden in order to show the \"Sign Up\" prompt when a user\n" +
            "            // arrives with 0 facebook cookies.\n" +
            "        } else {\n" +
            "            throw x;\n" +
            "        }\n" +
            "    }\n" +
            "};\n" +
            "\n" +
            "function formchange() {\n" +
            "    (ge('persistent') || {}).checked = 0;\n" +
            "}\n" +
            "\n" +
            "function pop(url) {\n" +
            "    window.open(url);\n" +
            "}\n" +
            "</script>\n" +
            "</body>\n" +
            "</html>";

    /**
     * Entry point. The args array is never read, so command-line arguments have no effect. The
     * method writes exactly one status line to standard output and, on a match, one line per
     * capturing group.
     */
    public static void main(String[] args) {
        // Group 2 matches a single tag: the literal "<input", then as few characters as possible,
        // then ">". Group 1 wraps one or more repetitions of group 2, so it spans a whole run of
        // tags. The reluctant .*? is not confined to a single tag. If the regex engine needs it
        // to, it grows past a ">" and swallows text between tags. Without the DOTALL flag, the dot
        // stops at a line break, so a tag split over lines cannot match.
        Pattern pattern = Pattern.compile("((<input.*?>)+)");
        // The test input holds three tags, with "asdf" between the first and second and nothing
        // between the second and third. The first tag's value contains the non-ASCII letter ø. The
        // dot matches it like any other character, so it changes nothing in the trace.
        Matcher matcher = pattern.matcher("<input type=\"første\">asdf<input type=\"andre\"><input type=\"siste\">");
        // matches() succeeds only if the pattern covers the entire input, unlike find(), which
        // accepts a match anywhere. Trace: the first repetition ends at the first ">", but "asdf"
        // cannot start another "<input", and the end has not been reached. The engine therefore
        // stretches that first .*? until the next ">", after type="andre". The + then adds a
        // second repetition for the last tag and reaches the end. So the result is "matches", with
        // "asdf" absorbed into the first repetition.
        if (matcher.matches()) {
            System.out.println("matches");
            // groupCount() is 2 here, counting only the explicit parenthesised groups, not group
            // 0. The loop runs for i = 0 and 1 and prints group(1) and then group(2). Group 0, the
            // whole match, is never printed. Since matches() covers the full input, it would equal
            // group(1) anyway.
            for (int i = 0; i < matcher.groupCount(); i++) {
                // For this input the first line printed is group 1: the entire input string. The
                // second is group 2: only <input type="siste">. A group inside a repetition keeps
                // just the text from its last iteration, so the earlier captures of group 2 cannot
                // be read back from this Matcher.
                System.out.println(matcher.group(i + 1));
            }
        } else {
            // Reached when no way of splitting the input into repeated tags covers it all, so no
            // group is printed. For example, input that starts with text before "<input" fails. So
            // does input that ends in a character other than ">", since the last repetition must
            // close on ">". An empty string also fails, because + needs at least one tag.
            System.out.println("no match");
        }
    }


}
