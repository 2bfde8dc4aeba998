/*
 * Shows the app's licence agreement in Persian or English and records whether the user accepted
 * it. onCreate picks the language from AppConstants.language and fills the {APP_NAME} placeholders
 * of the matching HTML template with a product name for that language. It also sets the localized
 * labels and links the checkbox to the agreed field. onConfirmAgreement reads that field, stores
 * the outcome under the RefAgreedToLicence key through the inherited editor, and on acceptance
 * continues to the splash screen. onBackClicked returns to the language chooser instead. The click
 * handlers depend on onCreate having run first, because agreed is only updated through the
 * checkbox listener that onCreate installs.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;

import utils.AppConstants;

import java.util.regex.Matcher;

/**
 * Screen between language choice and the splash screen. It builds on BaseActivity for
 * toolbarLayout, editor, setStyledText and getLocalizedString, and it adds no state of its own
 * beyond the fields below.
 */
public class LicenceAgreementActivity extends BaseActivity {

    /**
     * Label next to the checkbox; onCreate finds it and gives it text in the chosen language. It
     * stays null until onCreate assigns it.
     */
    public TextView acceptText;
    /**
     * Confirm button; onCreate only sets its label here, and nothing in this class attaches a
     * listener to it.
     */
    public Button confirmButton;
    /**
     * Mirrors the checkbox state, starting at false so an untouched checkbox counts as not agreed.
     * It is a boxed Boolean that onConfirmAgreement unboxes with the ! operator, and only the
     * checkbox listener changes it.
     */
    public Boolean agreed = false;

    /**
     * Persian template of the agreement. Each {APP_NAME} token is a placeholder that onCreate
     * replaces with the Persian product name. Line breaks come from the br tags, because HTML
     * rendering collapses the newline characters in the string.
     */
    public String persianLicenceHtml = "<html>\n" +
            "  <body>\n" +
            "    <p>شرایط و قوانین استفاده\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "شرایط مجوز نرم افزار\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "شرایط مجوز نرم‌افزار {APP_NAME} یک توافق نامه بین تولید کنندگان این برنامه که از این پس در این توافق نامه \"{APP_NAME}\" نامیده می شود از یک طرف و مصرف کننده یک نسخه از نرم‌افزار {APP_NAME} است که از این پس در این توافق نامه \"مشتری\" نامیده می شود می باشد که از زمان تهیه نرم‌افزار تا زمان پایان استفاده از آن توسط مشتری فی مابین طرفین منعقد خواهد بود. خواهشمندیم که آن را تا انتها و با دقت مطالعه فرمایید.\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "همچنین این موضوع بر روی تمامی خدمات ارائه شده ی بعد از خرید توسط تولید کنندگان {APP_NAME} مانند موارد زیر اعمال می شود:\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "•  به روز رسانی ها\n" +
            "      <br/>\n" +
            "•  کامل کننده ها\n" +
            "      <br/>\n" +
            "•  سرویس های اینترنتی\n" +
            "      <br/>\n" +
            "•  سرویس های پشتیبانی\n" +
            "      <br/>\n" +
            "با قبول کردن این توافق نامه، شما کلیه ی شرایط آن را قبول کرده اید. در صورتی که این شرایط را نمی پذیرید، از استفاده نرم افزار {APP_NAME} خودداری فرمایید.\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "حوزه مجوز\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "نرم‌افزار دارای مجوز خاصی است. این توافق‌نامه فقط به مشتری حقوق خاصی برای استفاده از نرم‌افزار می‌دهد، مگر در صورتی که قانون مناسبی، حقوق بیشتری نسبت به این محدودیت‌ها به مشتری بدهد. مشتری فقط می‌تواند از این نرم‌افزار در مواردی که این توافق نامه به طور مشخص تعیین کرده، استفاده کند. در این راستا مشتری باید با هر محدودیت فنی این نرم‌افزار که به وی اجازه می‌دهد در موارد خاصی از آن استفاده کند، موافقت کند.\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "مشتری نباید:\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "•  در حوزه ی رفع محدودیت های فنی نرم افزار کار کند.\n" +
            "      <br/>\n" +
            "•  از روش مهندسی معکوس، از کامپایل خارج کردن و یا جدا کردن نرم افزار، به جز در شرایطی که قانون مناسبی حتی با وجود این محدودیت ها اجازه دهد، استفاده کند.\n" +
            "      <br/>\n" +
            "•  قسمتهای غیر رایگان نرم افزارها را برای دیگران پخش کند تا کپی کنند.\n" +
            "      <br/>\n" +
            "•  قسمتهای غیر رایگان نرم افزارها را اجاره، کرایه و یا قرض دهد.\n" +
            "      <br/>\n" +
            "•  قسمتهای غیر رایگان نرم افزارها یا این توافق نامه را به شخص حقیقی یا حقوقی ثالثی انتقال دهد و یا از نرم افزار برای میزبانی سرویس های نرم افزاری تجاری دیگری استفاده کند.\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "شرایط و قوانین استفاده\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "•  کلیه حقوق مادی و معنوی نرم افزارها و نشان های تجاری آن برای تولید کنندگان نرم افزار {APP_NAME} آقای کامران نیکو و آقای بهرام سپهری محفوظ می باشد. هرگونه استفاده ی غیر مجاز از نام، مطالب و مستندات و منابع نرم افزار بدون مجوز کتبی هر دو تولید کننده، مطابق با قانون جرایم رایانه ای غیر مجاز تلقی می گردد و پیگرد قانونی دارد.\n" +
            "      <br/>\n" +
            "•  مجوز استفاده از نرم‌افزار، تنها برای استفاده‌ی یک مشتری و به نام آن می‌باشد که می‌تواند دارای شخصیت حقیقی یا حقوقی باشد. هر گونه کپی برداری و سعی در نفوذ به داده‌های نرم‌افزار، طبق قانون قانون حمایت از حقوق پدیدآورندگان نرم‌افزارهای رایانه‌ای غیر مجاز تلقی گردیده و علاوه بر پیگرد قانونی شرایط پشتیبانی و خدمات پس از فروش نرم‌افزار را لغو خواهد نمود.\n" +
            "      <br/>\n" +
            "•  وظیفه‌ی حفظ و حراست از نرم‌افزار و قفل‌های آن صرفا بر عهده‌ی مشتری خواهد بود و در صورت کپی‌برداری، استفاده غیر مجاز یا شکستن قفل نسخه‌ی تحت مالکیت مشتری، مشتری را در قبال این امر مسئول است که طبق قانون حمایت از حقوق پدیدآورندگان نرم‌افزارهای رایانه ای غیر مجاز تلقی می‌گردد و پیگرد قانونی خواهد داشت و بعلاوه شرایط پشتیبانی و خدمات پس از فروش نرم‌افزار را نیز لغو خواهد نمود.\n" +
            "      <br/>\n" +
            "•  آرم ها و مارک های تجاری و خدماتی که در نرم‌افزار به نمایش درآمده، علائم تجاری ثبت شده یا ثبت نشده‌ی {APP_NAME} می‌باشند. هیچ جزئی از محتوای نرم‌افزار را نمی‌توان تحت عناوین صدور اجازه یا حق ضمنی و تلویحی یا عدم امکان انکار پس از قبول و غیره جهت استفاده از علائم تجاری استفاده شده در نرم‌افزار، بدون اجازه‌ی کتبی صاحبان علائم، تعبیر یا تفسیر کرد. استفاده‌ی شما از علائم تجاری موجود در نرم‌افزار یا هرگونه محتوای دیگر اکیداً ممنوع است، مگر آنچه در این متن مقرر یا تصریح شده باشد.\n" +
            "      <br/>\n" +
            "•  {APP_NAME} در نرم افزار خود برای انجام ثبت نام و احراز هویت از شماره تلفن همراه مشتری استفاده میکند. {APP_NAME} متعهد میشود شماره تلفن اخذ شده صرفا جهت فعالسازی حساب کاربری مشتری و ارسال پیام های مرتبط با بروز رسانی برنامه خواهد بود.\n" +
            "      <br/>\n" +
            "•  در صورت تغییر تلفن همراه مشتری، طی فرآیند تعبیه شده در نرم افزار در صورت دارا بودن شماره تلفن در زمان ثبت نام مشتری میتواند اطلاعات خود را به راحتی بازیابی نماید. در صورت تغییر شماره تلفن مشتری باید با ارسال درخواست به کانال های تماسی تعبیه شده در برنامه با برنامه نویس آقای بهرام سپهری ارتباط برقرار کرده و برای تغییر شماره تلفن پس از احراز هویت اقدام نماید\u202b.\u202c \n" +
            "      <br/>\n" +
            "•  {APP_NAME} بدین وسیله متعهد میشود که اطلاعات مربوط به شماره تماس مشتری نزد توسعه‌دهنده محفوظ است، به هیچ عنوان از آن‌ها سواستفاده نخواهد شد و در اختیار شخص یا سازمان ثالثی قرار نخواهد گرفت. هر گونه سوء استفاده از شماره تلفن مشتری برای دسترسی به اطلاعات برنامه که به علت عدم حفظ صحیح سیم کارت توسط مشتری رخ داده باشد بر عهده مشتری بوده و {APP_NAME} هیچگونه مسئولیتی در این زمینه ندارد.\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "نسخه پشتیبان\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "•  مشتری می تواند از نرم‌افزار نسخه پشتیبان تهیه نماید تا بعد از نصب مجدد نرم‌افزار یا در زمان از دست دادن داده‌ها از آن استفاده کند. مسئولیت مستقیم حفظ و نگهداری اطلاعات موجود در نرم‌افزار ارائه شده که توسط مشتری وارد شده‌اند بر عهده‌ی وی می‌باشد و {APP_NAME} هیچگونه تعهدی در قبال این مقوله ندارد. از آنجاییکه کپی‌های پشتیبان در سیستم‌های مدیریت اطلاعات از اهمیت بالایی برخوردارند، {APP_NAME} در نرم‌افزار خود امکان ذخیره و بازیابی کلی اطلاعات را حتی بر بستر ذخیره سازی روی سرور {APP_NAME} گنجانده است. لذا مشتری باید برنامه‌ای مدون جهت ایجاد پشتیبان از اطلاعات نرم‌افزار داشته باشد. بازیابی اطلاعات در اکثر مواقع برپایه‌ی این فایلهای پشتیبان امکان پذیر است. توجه به چند نکته در تهیه این کپی ها ضروری است:\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "•  مداومت در انجام این کار بصورت روزانه، هفتگی و ماهانه. توجه کنید که در صورت بروز حادثه، میزان خسارت ناشی از حذف و بازیابی اطلاعات، بستگی مستقیم به نحوه و فاصله‌ی زمانی تهیه‌ی فایل پشتیبان دارد.\n" +
            "      <br/>\n" +
            "•  توصیه‌ی اکید {APP_NAME} به تهیه‌ی فایل پشتیبان‌های روزانه و انتقال آنها بر روی سایر بسترهای ذخیره سازی است. با توجه به امکان بروز حوادث و بلایای طبیعی، ضروری است نسخ پشتیبان نرم‌افزار از محل فیزیکی تلفن همراه شما خارج بوده و در محل امن دیگری نگهداری شوند که بدین منظور امکان ذخیره بر بستر سرورهای {APP_NAME} به وجود آمده است.\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "به روز رسانی برنامه\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "•  نرم افزار {APP_NAME} جهت ارتقای سطح کیفی و فنی و افزودن قابلیت های جدید به برنامه قصد در بروز رسانی و ارائه نسخه های جدید دارد. در نتیجه مشتری برای بهره مندی هر چه بهتر از برنامه و استفاده از قابلیت های جدید آن موظف به دانلود نسخه های جدید برنامه خواهد بود و هر گونه نقص و عدم پاسخگویی ایجاد شده به علت استفاده از نسخه های قدیمی برنامه بر عهده مشتری خواهد بود.\n" +
            "      <br/>\n" +
            "•  قانون مرتبط\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "•  جمهوری اسلامی ایران: اگر شما این نرم‌افزار را در ایران دریافت کردید، قانون اساسی جمهوری اسلامی ایران تعیین کننده‌ی شرح این توافق نامه است و به ادعاهای قانون گریزی، بدون در نظر گرفتن تضادهای اصول قانون، رسیدگی می‌کند. هرگونه مشکل ایجاد شده {APP_NAME} و مشتری که ناشی از خرید نرم‌افزار باشد می باید برای داوری به شورای انتظامی سازمان نظام صنفی استان مازندران ارجاع داده شود.\n" +
            "      <br/>\n" +
            "•  خارج از ایران: در صورتی که شما این نرم‌افزار را در کشور دیگری تهیه کنید، همچنان قوانین کشور جمهوری اسلامی ایران بر آن جاری خواهد بود و شورای انتظامی سازمان نظام صنفی رایانه ای استان مازندران بعنوان داور در رسیدگی شکایات طرفین ذیصلاح خواهد بود.\n" +
            "      <br/>\n" +
            "•  بروزرسانی توافق نامه\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "•  {APP_NAME} می تواند با به روز کردن این توافق نامه در هر زمان بندهای موجود را مورد تجدید نظر قرار دهد یا مواردی را کم یا زیاد کند و موظف است آن را به اطلاع مشتری برساند. مشتری مقید و متعهد به پذیرش تجدید نظرها بوده و لازم است پس از اخذ اطلاع از درج توافق نامه‌ی جدید در سایت، آن را مطالعه نماید تا از شرایط و الزامات جاری و لازم الاجرا در زمان حال مطلع شود.\n" +
            "      <br/>\n" +
            "    </p>\n" +
            "  </body>\n" +
            "</html>";
    public String englishLicenceHtml = "<!DOCTYPE html>\n<html>\n" +
            "  <body>\n" +
            "    <p>Software License Terms\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "      License Terms of {APP_NAME} Software is an agreement between the producers of this application, hereinafter named as \"{APP_NAME} \" in this agreement, on the one hand, and the user of a copy of the {APP_NAME} Software, hereinafter named as the \"user\" in this agreement that will be concluded between the parties from the time of the software preparation to the end of use by the user. Please read it thoroughly and accurately.\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "This also applies to all post-purchase services provided by {APP_NAME} producers such as:\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "\u2022 Updates\n" +
            "      <br/>\n" +
            "\u2022 complements\n" +
            "      <br/>\n" +
            "\u2022 Internet services\n" +
            "      <br/>\n" +
            "\u2022 Support services\n" +
            "      <br/>\n" +
            "By accepting this agreement, you have accepted all of its terms. If you do not accept these terms, do not use {APP_NAME} software.\n" +
            "      <br/>\n" +
            "License scope\n" +
            "      <br/>\n" +
            "     The software has a specific license. This agreement only grants the user certain rights to use the software unless the appropriate law grants the user more rights to use. The user can only use the software if this agreement determined specifically. In this regard, the user must agree with any technical limitations of the software that allows them to use it on certain occasions.\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "User should not:\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "\u2022 Work in the area of software technical limitations.\n" +
            "      <br/>\n" +
            "\u2022 Use reverse engineering, compile extraction or removal of software, except where appropriate law permits, despite these restrictions.\n" +
            "      <br/>\n" +
            "\u2022 Distribute free pieces of software for others to copy.\n" +
            "      <br/>\n" +
            "\u2022 Rent or lend non-free parts of the software.\n" +
            "      <br/>\n" +
            "\u2022 Transfer non-free parts of the software or this agreement to the natural or legal third party or use the software to host other commercial software services.\n" +
            "      <br/>\n" +
            "Terms and Conditions of Use\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "\u2022 All intellectual property rights of the software and its trademarks are reserved for {APP_NAME} software developers Mr. Kamran Niku and Mr. Bahram Sepehri. Any unauthorized use of the name, contents, documentation, and resources of the software without the written permission of both developers is considered illegal and is subject to prosecution by cybercrime law.\n" +
            "      <br/>\n" +
            "\u2022 The Software License is for the sole use, which may have a natural or legal character. Any copying and attempting to infiltrate software data shall be unauthorized under the law to protect the rights of computer software developers and in addition to prosecuting the software support and after-sales service, conditions will be terminated.\n" +
            "      <br/>\n" +
            "\u2022 The responsibility for protecting the software and its locks shall be solely the responsibility of the user and in the event of a copy, unauthorized use or breaking the lock of the copy of the user property the user is responsible that is considered unauthorized and will be subject to legal prosecution. it will also abolish software support and after-sales service.\n" +
            "      <br/>\n" +
            "\u2022 The trademarks and service marks displayed on the software are registered or unregistered trademarks of {APP_NAME}. No part of the software content can\u2019t be interpreted under the titles of issuance of permission or implied or impossibility of denial after acceptance etc. to use the trademarks used in the software, without the written permission of the trademark owners. Your use of the trademarks contained in the software or any other content is strictly prohibited, except as provided herein.\n" +
            "      <br/>\n" +
            "\u2022 {APP_NAME} uses the user mobile phone number to register and authenticate in its software. {APP_NAME} undertakes that the telephone number obtained will be merely for activating the user account and sending messages related to the program update.\n" +
            "      <br/>\n" +
            "\u2022 If the user's mobile phone changes, it can easily retrieve its information during the process of embedded software if it has a phone number at the time of user registration. In case of changing the phone number of the user, he should contact the programmer Mr. Bahram Sepehri by sending a request to the embedded contact channels and proceed to change the phone number after authentication. \n" +
            "      <br/>\n" +
            "\u2022 Nova Apps hereby undertakes that the information related to the customer's contact number is kept with the developer, they will not be misused in any way and will not be given to a third party or organization.\n" +
            "      <br/>\n" +
            "Any misuse of the user phone number to access the application information that occurred due to the user fails to properly maintain the SIM card shall be the user's responsibility and {APP_NAME} has no responsibility for that.\n" +
            "      <br/>\n" +
            "Backup\n" +
            "      <br/>\n" +
            "The user can back up the software to use it after reinstalling the software or in case of data loss. It is the sole responsibility of maintaining the information in the software provided by the user, and {APP_NAME} has no obligation to do so. Because backups are so important in information management systems, {APP_NAME} includes its software for storing and retrieving entire data even on the storage platform on the {APP_NAME} server. Therefore, the user must have a well-developed program to back up the software information. It is often possible to retrieve information based on these backup files. Here are a few things to consider when making these copies:\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "\u2022 Keep up to date on a daily, weekly and monthly basis. Note that in the event of an accident, the amount of damage caused by deleting and restoring data depends directly on how and how long the backup is performed.\n" +
            "      <br/>\n" +
            "\u2022 {APP_NAME} recommendation is backing up daily backups and transferring them to other storage platforms. Due to the possibility of natural disasters, backup software must be removed from the physical location of your mobile phone and stored in another secure location to allow storage on top of the {APP_NAME} servers.\n" +
            "      <br/>\n" +
            "App updates\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "\u2022 {APP_NAME} software aims to upgrade and present new versions to enhance the technical and qualitative levels and add new capabilities to the program. As a result, the user will be required to download new versions of the application for the best use of the application and its new capabilities, and any defects or failures due to the use of older versions of the application will be the responsibility of the user.\n" +
            "      <br/>\n" +
            "Related law\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "\u2022 The Islamic Republic of Iran: If you received this software in Iran, the Constitution of the Islamic Republic of Iran specifies the terms of this agreement and addresses claims of lawlessness, irrespective of conflicts of law principles. Any problems caused by the {APP_NAME} and user resulting from software purchases should be referred to the Police Council of Mazandaran Province Trade Union Organization for review.\n" +
            "      <br/>\n" +
            "\u2022 Outside Iran: If you provide this software in another country, the laws of the Islamic Republic of Iran will continue to apply, and the Police Council of the Computer Trade Union Organization of Mazandaran Province will be the arbiter of the litigants' complaints.\n" +
            "      <br/>\n" +
            "Update Agreement\n" +
            "      <br/>\n" +
            "{APP_NAME} may revise or amend existing terms at any time by updating this agreement and is required to notify the user. The user is committed to accepting the revisions and must read the new agreement on the site after receiving notice that it is aware of the current terms and conditions applicable at present.\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "    </p>\n" +
            "  </body>\n" +
            "</html>";


    /**
     * The method is final, so subclasses cannot override this setup. super.onCreate runs first so
     * the inherited fields used below, such as toolbarLayout, are available.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before any findViewById call, or those lookups return null
        // and the setText calls below fail.
        setContentView(R.layout.activity_licence_agreement);

        acceptText = findViewById(R.id.txt_accept);
        confirmButton = findViewById(R.id.btn_confirm);

        // Both values are overwritten by one branch of each if below, so the empty starting
        // strings never reach the screen.
        String mainHtml = "";
        String appName = "";
        // The language is tested twice with the same condition, so the product name and the
        // template always agree. For example, "fa" gives the Persian name and the Persian
        // template. Any other value, such as "en" or "de", gives the English name and the English
        // template.
        if (AppConstants.language.equals("fa"))
            appName = "آموزش کتاب Connectivity الینگو پلاس";
        else appName = "Elingo Plus Learn Connectivity Book";
        if (AppConstants.language.equals("fa")) {
            // The pattern is case-insensitive and allows spaces inside the braces, so
            // "{APP_NAME}", "{app_name}" and "{ APP_NAME }" are all replaced.
            // Matcher.quoteReplacement makes any $ or \ in the name literal, so replaceAll does
            // not read them as group references.
            mainHtml = persianLicenceHtml.replaceAll("(?i)\\{\\s*APP_NAME\\s*\\}", Matcher.quoteReplacement(appName));
            acceptText.setText("میپذیرم");
            confirmButton.setText("تایید");
        } else {
            // Same substitution as the Persian branch, applied to the English template. Any text
            // outside the braces is left untouched.
            mainHtml = englishLicenceHtml.replaceAll("(?i)\\{\\s*APP_NAME\\s*\\}", Matcher.quoteReplacement(appName));
            acceptText.setText("I Accept");
            confirmButton.setText("Confirm");
        }

        // The inherited toolbar is hidden on this screen. Going back is handled by onBackClicked
        // instead of a toolbar control.
        toolbarLayout.setVisibility(View.GONE);

        // The agreement body is looked up here instead of as a field, because nothing outside
        // onCreate needs it again.
        TextView licenceText = findViewById(R.id.txt_licenceAgreement);
        // The placeholder-free HTML goes to the inherited setStyledText together with the target
        // view, so substitution has to finish before this call.
        setStyledText(licenceText, mainHtml);

        // The checkbox is the only input that changes agreed. Without the listener below, agreed
        // would stay false and confirming would never succeed.
        CheckBox checkBox = findViewById(R.id.checkBox_licenceAgreement);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Each check or uncheck overwrites agreed with the new state. Toggling on and then
                // off leaves false, so only the final checkbox state counts at confirm time.
                agreed = b;
            }
        });
    }

    /**
     * The View parameter is not read. The result depends only on agreed, which holds the last
     * checkbox state, or false if the box was never touched.
     */
    public void onConfirmAgreement(View view) {
        // Refusal path: the user stays on this screen with a short toast, and the activity is not
        // finished.
        if (!agreed) {
            // The message text comes from a string resource through getLocalizedString instead of
            // a hard-coded string, unlike the labels set in onCreate.
            Toast toast = Toast.makeText(this, getLocalizedString(G.context, R.string.toast_licence_agreement_not_agreed), Toast.LENGTH_SHORT);
            toast.show();
            // False is written explicitly, not just skipped. So if true was stored earlier and the
            // user now confirms with the box unchecked, the stored flag becomes false again.
            editor.putBoolean("RefAgreedToLicence", false);
            // commit is called right after each put so the stored flag is written before the
            // method returns. In the accepted branch that means before the splash screen starts.
            editor.commit();
        } else {
            // Acceptance stores true under the same key that the refusal branch sets to false. The
            // two branches differ only in this value and in what happens next.
            editor.putBoolean("RefAgreedToLicence", true);
            editor.commit();
            // After acceptance the app moves on to the splash screen. The saved flag must already
            // be written at this point for the agreement to count as given.
            Intent splashIntent = new Intent(this, SplashScreenActivity.class);
            startActivity(splashIntent);
            // Finishing removes this activity, so pressing back from the splash screen does not
            // return to the agreement.
            finish();
        }
    }

    /**
     * Leaves without recording anything under RefAgreedToLicence. Whatever value was stored before
     * stays as it was.
     */
    public void onBackClicked(View view) {
        Intent chooseLanguageIntent = new Intent(this, ChoseLanguageActivity.class);
        // Both clear flags are combined so that the language chooser is reached without the
        // activities above it staying on the back stack.
        chooseLanguageIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(chooseLanguageIntent);
        // This activity is finished as well, so the agreement screen is not left behind under the
        // language chooser.
        finish();
    }
}
