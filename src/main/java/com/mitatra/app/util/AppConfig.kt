/*
 * Holds app-wide settings and user-facing text as constants in one object, grouped into nested
 * objects by screen or feature. Scalar values are const, so the compiler inlines them at each
 * place they are used. The delivery lists are plain vals because a List cannot be const, and they
 * are built when AppConfig is first touched. Nothing here can change, so any thread can read any
 * value in any order. DELIVERY_SLOTS and the two slot label lists are parallel: entry i of each
 * describes the same slot, and only convention keeps them aligned.
 */
package com.mitatra.app.util

object AppConfig {
    // OneSignal app id.
    const val ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID"

    /**
     * Only the domain part, with no @ sign, so whatever builds a guest address must supply the
     * local part and the separator.
     */
    const val CHECKOUT_GUEST_EMAIL_DOMAIN = "guest.shop.example"
    /**
     * Default checkout address fields. City and state hold the same value here, and each field can
     * be changed on its own.
     */
    const val CHECKOUT_DEFAULT_CITY = "Gazipur"
    const val CHECKOUT_DEFAULT_STATE = "Gazipur"
    const val CHECKOUT_DEFAULT_POSTCODE = "1700"
    /**
     * Two-letter country code in ISO 3166-1 alpha-2 form, not a country name.
     */
    const val CHECKOUT_DEFAULT_COUNTRY = "BD"

    /**
     * Minimum cart amount in taka, stored as a Double. For example, a 45.0 subtotal falls 15.0
     * short of this floor.
     */
    const val MINIMUM_ORDER_AMOUNT_TK = 60.0
    /**
     * The three message fragments carry no amounts, trailing spaces or punctuation between them,
     * so the code that joins them must add the numbers and spacing itself.
     */
    const val MINIMUM_ORDER_MESSAGE_PREFIX = "Minimum order is"
    const val MINIMUM_ORDER_ADD_MORE_PREFIX = "add"
    const val MINIMUM_ORDER_ADD_MORE_SUFFIX = "more to checkout."

    /**
     * Digits only, with no plus sign, spaces or dashes.
     */
    const val WHATSAPP_NUMBER = "8801000000000"
    /**
     * Bengali greeting text paired with WHATSAPP_NUMBER.
     */
    const val WHATSAPP_GREETING = "একটি অর্ডার করতে চাই"

    /**
     * Both splash durations are in milliseconds. MIN (3,200) sits 300 ms below MAX (3,500), so
     * raising MIN past 3,500 would put it above MAX.
     */
    const val SPLASH_MAX_TIMEOUT_MS = 3_500L

    const val SPLASH_MIN_DURATION_MS = 3_200L

    /**
     * Fraction of a screen dimension given to the splash image. For example, 0.80 of a 1,000 px
     * side is 800 px.
     */
    const val SPLASH_IMAGE_SCREEN_FRACTION = 0.80f

    // Home hero slider content.
    object HomeHero {
        /**
         * Each banner is a numbered group of URL, title, subtitle and link. Adding a banner means
         * adding a full group with the next number.
         */
        const val IMAGE_1_URL = "https://shop.example/wp-content/uploads/2026/08/final-discounted-banner.png"
        const val IMAGE_1_TITLE = "প্রথম অর্ডারে ৩০০ টাকা ছাড়!"
        const val IMAGE_1_SUBTITLE = "মাত্র ৳২৯৯+ বাজারে"
        const val IMAGE_1_LINK = ""

        const val IMAGE_2_URL = "https://shop.example/wp-content/uploads/2026/08/final-promo-banner.png"
        const val IMAGE_2_TITLE = "বাজার এখন হাতের মুঠোয়"
        const val IMAGE_2_SUBTITLE = "প্রয়োজনীয় বাজার ঘরে বসেই অর্ডার করুন"
        const val IMAGE_2_LINK = ""

        /**
         * Autoplay interval in milliseconds, which is 5 seconds per slide.
         */
        const val AUTOPLAY_MS = 5_000L
        /**
         * The fallback title and subtitle are separate from the per-image titles, so editing a
         * banner's text leaves these unchanged.
         */
        const val FALLBACK_TITLE = "বাজার কিনি, ঘরে বসে"
        const val FALLBACK_SUBTITLE = "প্রয়োজনীয় বাজার এখন হাতের মুঠোয়"
    }

    /**
     * Colors are packed ARGB Longs, and the top byte FF is full alpha. The L suffix makes each
     * literal a Long, which 0xFF268A45 needs anyway because it exceeds Int.MAX_VALUE.
     */
    object PasswordResetTheme {
        // Brand green — 0xFF268A45
        const val SUCCESS_GREEN_ARGB = 0xFF268A45L

        // Fully opaque background.
        const val SUCCESS_BACKGROUND_ALPHA = 1f

        // White text on the green background.
        const val SUCCESS_TEXT_ARGB = 0xFFFFFFFFL
    }

    /**
     * Bengali labels for the product request form, except TITLE, which is English.
     */
    object ProductRequestLabels {
        const val TITLE = "Request for a Product"

        const val PHONE_LABEL = "ফোন নাম্বার"
        const val PHONE_PLACEHOLDER = "আপনার ফোন নাম্বার দিন"
        const val PRODUCT_LABEL = "কোন প্রোডাক্টটি চাচ্ছেন?"
        /**
         * The placeholder asks users to separate several products with commas, so the submitted
         * text may hold a comma-separated list.
         */
        const val PRODUCT_PLACEHOLDER =
            "একের অধিক পণ্যের জন্য কমা ব্যবহার করুন"

        const val SEND_BUTTON = "পাঠান"

        /**
         * Built from two string literals joined with +. The result is still a compile-time
         * constant, so const is allowed.
         */
        const val SUCCESS_TITLE =
            "আপনার " +
                    " অনুরোধটি সফল ভাবে পাঠানো হয়ছে"

        const val SUCCESS_MESSAGE =
            "অতিশীঘ্রই আপনার সাথে যোগাযোগ করা হবে"

        const val ERROR_MESSAGE =
            "অনুরোধ পাঠানো যায়নি। আবার চেষ্টা করুন।"
    }

    // ── Delivery slots ────────────────────────────────────────────────────
    const val DELIVERY_SLOT_CUTOFF_MINUTES = 1
    /**
     * Text placed between the two times of a slot, with one space on each side.
     */
    const val DELIVERY_SLOT_SEPARATOR = " - "
    /**
     * English day words, kept apart from the Bengali per-slot labels in the lists.
     */
    const val DELIVERY_TODAY_LABEL = "Today"
    const val DELIVERY_TOMORROW_LABEL = "Tomorrow"

    // Each slot is start hour, start minute, end hour, end minute.
    val DELIVERY_SLOTS: List<DeliverySlotDefinition> = listOf(
        DeliverySlotDefinition(11, 0, 13, 0),
        DeliverySlotDefinition(16, 0, 18, 0),
        DeliverySlotDefinition(21, 0, 23, 0)
    )

    // Display labels in the same order as DELIVERY_SLOTS.
    val DELIVERY_SLOT_DISPLAY_LABELS_TODAY: List<String> = listOf(
        "আজ,সকাল ১১ টা - ১ টার মধ্যে",
        "আজ,বিকাল ৪ টা - ৬ টার মধ্যে",
        "আজ,রাত ৯টা - ১১ টার মধ্যে"
    )

    /**
     * Slots use 24-hour times and each spans two hours: 11:00 to 13:00, 16:00 to 18:00 and 21:00
     * to 23:00. The tomorrow labels match the today labels in order and differ only in the day
     * prefix. All three lists have three entries, so a new slot needs one definition plus one
     * label in each list, at the same index.
     */
    val DELIVERY_SLOT_DISPLAY_LABELS_TOMORROW: List<String> = listOf(
        "আগামীকাল,সকাল ১১ টা - ১ টার মধ্যে",
        "আগামীকাল,বিকাল ৪ টা - ৬ টার মধ্যে",
        "আগামীকাল,রাত ৯টা - ১১ টার মধ্যে"
    )

    /**
     * Checkout screen text, mostly Bengali with some English. Several keys share identical text,
     * such as FULL_NAME and FULL_NAME_REGISTER, and editing one leaves the other untouched.
     */
    object CheckoutLabels {
        const val HERO_TITLE = "চেকআউট"
        const val HERO_SUBTITLE = "নিচে আপনার ডেলিভারি তথ্যগুলো সঠিকভাবে দিন."
        const val SCREEN_TITLE = "Checkout"
        const val BACK = "Back"

        const val ACCOUNT_CONNECTED = "Account connected"
        const val LOGGED_IN_CUSTOMER = "Logged-in customer"

        const val DELIVERY_DETAILS_TITLE = "ডেলিভারির তথ্য দিন"
        const val FULL_NAME = "নাম দিন"
        const val FULL_NAME_PLACEHOLDER = "e.g. রহিম উদ্দিন"
        const val FULL_NAME_REGISTER = "নাম দিন"
        const val PHONE_LABEL = "মোবাইল নাম্বার"
        // The sample number has 11 digits, matching the length stated in PHONE_INVALID.
        const val PHONE_PLACEHOLDER = "e.g. 01712345678"
        const val EMAIL_OPTIONAL = "ইমেইল(না দিলেও চলবে)"
        const val ADDRESS = "ঠিকানা দিন"
        const val ADDRESS_PLACEHOLDER = "রাস্তার নাম, বাসার নাম্বার etc..."

        const val SUBTOTAL = "সাবটোটাল"
        const val SHIPPING = "ডেলিভারি ফি"

        const val SHIPPING_CALCULATING = "Calculating…"
        const val SHIPPING_FREE = "ফ্রি"
        const val TOTAL = "সর্বমোট"

        const val PAYMENT_METHOD_TITLE = "পেমেন্ট মেথড"
        const val PAYMENT_METHOD_ROW = "ক্যাশ অন ডেলিভারি"
        const val PAYMENT_METHOD_DESCRIPTION = "ক্যাশ অন ডেলিভারি"

        const val PLACE_ORDER_BUTTON = "অর্ডার করুন"

        // Delivery slot section
        const val DELIVERY_TIME_TITLE = "ডেলিভারির সময়"
        const val DELIVERY_TIME_HINT = "কখন ডেলিভারি পেতে চান?"

        // Registration page
        const val REGISTER_TITLE = "সদাইঘর-এ একাউন্ট খুলুন"
        const val REGISTER_PHONE_HINT = "নাম, ফোন নাম্বার ও পাসওয়ার্ড দিয়ে একাউন্ট খুলুন."
        const val BACK_TO_LOGIN = "লগইন করতে এখানে চাপুন"
        const val CONTINUE_SEND_OTP = "অটিপি পাঠান"
        const val CREATE_PASSWORD = "পাসওয়ার্ড"
        const val EDIT_REGISTRATION = "Edit registration details"

        // Reusable checkout sign-in UI
        const val ITEM_SINGULAR = "item"
        // Singular and plural nouns for an item count, e.g. 1 item and 3 items. The choice between
        // them is made by the code that reads them.
        const val ITEM_PLURAL = "items"
        const val LOGIN = "লগইন"
        const val LOGIN_TITLE = "আপনার একাউন্টে লগইন করুন"
        const val LOGIN_SUBTITLE = "আপনার নাম এবং নাম্বার অটোফিল করতে লগইন করুন"
        const val PHONE = "ফোন নাম্বার"
        const val PASSWORD = "পাসওয়ার্ড"
        // Same text as AuthLabels.OTP_PLACEHOLDER, but a separate constant, so changing one does
        // not change the other.
        const val ENTER_OTP = "4-digit OTP"
        const val SEND_OTP = "অটিপি পাঠান"
        const val RESEND_OTP = "পূণরায় অটিপি পাঠান"
        const val OTP = "অটিপি"
        const val NEW_HERE_CREATE = "নতুন? একটি একাউন্ট খুলুন"
        const val PASSWORD_FIELD = "পাসওয়ার্ড"
        const val VERIFY_PHONE = "ফোন নাম্বার ভেরিফাই"
        const val CHANGE_NUMBER = "নাম্বার পরিবর্তন করুন"
        const val VERIFY_LOGIN = "লগইন করুন"
        const val VERIFY_CREATE = "একাউন্ট খুলুন"

        const val ORDER_DETAILS_TITLE = "Order summary"

        // This message is English, while AuthLabels states the same 11-digit rule in Bengali.
        const val PHONE_INVALID = "The Number Must Be 11 Digits Long"

        const val COUPON_PLACEHOLDER = "কুপন কোড দিন"
        const val REMOVE = "বাদ দিন"

        // Order confirmation
        const val THANK_YOU_TITLE = "অর্ডার সফল হয়েছে!"
        const val THANK_YOU_MESSAGE = "আপনার অর্ডারটি শীঘ্রই কনফার্ম করা হবে."
        const val THANK_YOU_PROCESSING_MESSAGE = "নির্বাচিত সময়ে অর্ডারটি ডেলিভারি করা হবে."
        // The prefix and suffix hold no order number or spaces, so the joining code must place the
        // number and spacing between them.
        const val THANK_YOU_ORDER_PREFIX = "Order"
        const val THANK_YOU_ORDER_RECEIVED_SUFFIX = "has been received."
        const val CONTINUE_SHOPPING_BUTTON = "OK"
        const val TRACK_ORDER_BUTTON = "Track"
    }

    /**
     * Bengali error texts for checkout failures, split by cause: missing details, missing delivery
     * time, no delivery method for the address, failed connection to the checkout service, and a
     * generic fallback.
     */
    object CheckoutErrors {
        const val MISSING_DETAILS = "দয়া করে ডেলিভারির তথ্যগুলি পুরণ করুন."
        const val MISSING_DELIVERY_TIME = "দয়া করে ডেলিভারির সময় নির্বাচন করুন।"
        const val NO_DELIVERY_METHOD = "এই ঠিকানার জন্য কোনো ডেলিভারি পদ্ধতি পাওয়া যায়নি।"
        const val CHECKOUT_ROUTE_ERROR = "দোকানের চেকআউট সেবায় সংযোগ করা যায়নি। কিছুক্ষণ পর আবার চেষ্টা করুন।"
        const val GENERIC = "অর্ডারটি সম্পন্ন করা যায়নি। আবার চেষ্টা করুন।"
    }

    /**
     * Text for choosing a delivery area: prompts for a dialog with a dropdown and search field, a
     * load failure message, and the label shown at checkout.
     */
    object DeliveryAreaLabels {
        const val CHECKOUT_REQUIRED =
            "অর্ডার করার আগে ডেলিভারি এলাকা নির্বাচন করুন।"

        const val DIALOG_TITLE =
            "আপনার ডেলিভারি এলাকা নির্বাচন করুন"

        const val DROPDOWN_PLACEHOLDER = "এলাকা বেছে নিন"

        const val SEARCH_PLACEHOLDER = "এলাকার নাম লিখুন"

        const val SELECT_AREA = "আপনার এলাকা নির্বাচন করুন"

        const val CLOSE = "বন্ধ করুন"

        const val CONFIRM = "নিশ্চিত করুন"

        const val LOAD_ERROR =
            "এলাকার তালিকা লোড করা যায়নি। ইন্টারনেট সংযোগ পরীক্ষা করুন।"

        const val CHECKOUT_LABEL = "ডেলিভারি এলাকা"
    }

    /**
     * Cart screen text. The coupon errors and GENERIC_ERROR are English, while most other cart
     * labels are Bengali.
     */
    object CartLabels {
        const val TITLE = "Your Cart"
        const val BACK = "Back"

        const val HERO_TITLE = "পণ্য কার্টে যোগ হয়েছে!"
        const val HERO_SUBTITLE = "যোগ করা পণ্যগুলো যাচাই করুন"

        const val EMPTY_TITLE = "কার্টে কোনো পণ্য নেই"
        const val EMPTY_MESSAGE =
            "আপনার প্রয়োজনীয় পণ্যগুলো দ্রুত পেতে পণ্য যোগ করুন."

        const val CONTINUE_SHOPPING = "আরো বাজার করুন"
        const val CHECKOUT_BUTTON = "চেকআউট করুন"

        const val ITEM_COUNT_SUFFIX = "items"

        const val ORDER_TOTAL = "Order total"
        const val READY_TO_CHECKOUT = "Ready to checkout"

        const val COUPON_TITLE = "কোনো কুপন আছে?"
        const val COUPON_PLACEHOLDER = "কুপন কোড"
        const val COUPON_APPLY = "যোগ করুন"
        const val COUPON_REMOVE = "বাদ দিন"
        /**
         * The coupon messages cover four cases: empty input, not valid for the order, expired, and
         * already applied.
         */
        const val COUPON_EMPTY_ERROR = "Please enter a coupon code."
        const val COUPON_INVALID_ERROR =
            "Sorry, this coupon cannot be used for this order."
        const val COUPON_EXPIRED_ERROR = "Sorry, this coupon has expired."
        const val COUPON_ALREADY_USED_ERROR =
            "This coupon has already been applied."
        const val GENERIC_ERROR = "Something went wrong. Please try again."
    }

    object AccountLabels {
        const val PERSONAL_INFORMATION_TITLE = "Personal Information"
        const val NAME = "নাম"
        const val NAME_PLACEHOLDER = "Enter your full name"
        const val MOBILE_NUMBER = "ফোন নাম্বার"
        /**
         * The mask has 11 characters, 01 plus nine X, matching the 11-digit rule in the phone
         * errors.
         */
        const val MOBILE_PLACEHOLDER = "01XXXXXXXXX"
        const val EMAIL = "Email (optional)"
        const val EMAIL_PLACEHOLDER = "Email address (optional)"
        const val ADDRESS = "ঠিকানা"
        const val ADDRESS_PLACEHOLDER = "Your delivery address"
        /**
         * Tells the user that a blank password field keeps the current password.
         */
        const val PASSWORD_HINT = "Leave the password blank to keep your current password."
        const val NEW_PASSWORD = "নতুন পাসওয়ার্ড দিন"
        const val PASSWORD_PLACEHOLDER = "Enter a new password"
        const val SAVE_CHANGES = "Save changes"
        const val VERIFY = "Verify"
        const val CANCEL = "Cancel"
        const val OTP = "OTP"
        const val VERIFY_NEW_NUMBER_TITLE = "Verify new number"
        const val VERIFY_NEW_NUMBER_MESSAGE = "Digits needs an OTP before your login number can change."
    }

    /**
     * Login, registration, OTP and password reset text, almost all of it Bengali.
     */
    object AuthLabels {
        const val LOGIN_TITLE = "সদাইঘর-এ স্বাগতম!"
        const val LOGIN_SUBTITLE = "ঘরে বসে বাজার করতে লগইন করুন"

        const val REGISTER_TITLE = "একটি একাউন্ট তৈরি করুন"
        const val REGISTER_SUBTITLE = "নিচের তথ্যগুলো দিয়ে একাউন্ট করুন"

        const val CONTACT_PLACEHOLDER = "ফোন নাম্বার দিন"
        const val PASSWORD_PLACEHOLDER = "পাসওয়ার্ড"
        const val NEW_PASSWORD_PLACEHOLDER = "নতুন পাসওয়ার্ড দিন"
        const val RESET_PHONE_PLACEHOLDER = "নাম্বার দিন"
        const val RESET_OTP_PLACEHOLDER = "অটিপি দিন"
        const val OTP_PLACEHOLDER = "4-digit OTP"
        const val OTP_TAB = "অটিপি"
        const val PASSWORD_TAB = "পাসওয়ার্ড"
        const val NAME_LABEL = "নাম দিন"
        const val REGISTER_CONTACT_PLACEHOLDER = "ফোন নাম্বার"
        const val FORGOT_PASSWORD = "পাসওয়ার্ড ভুলে গেছেন?"

        const val LOGIN_BUTTON = "লগইন করুন"
        const val REGISTER_BUTTON = "একাউন্ট বানান"
        const val SEND_OTP_BUTTON = "অটিপি পাঠান"
        const val SIGNUP_PROMPT = "একাউন্ট নেই?"
        const val SIGNUP_ACTION = "একাউন্ট খুলুন"
        const val BACK = "Back"

        /**
         * The one-minute wait stated here is only text. No resend delay is defined in this object.
         */
        const val LOGIN_OTP_MESSAGE = "আবার অটিপি পাঠানোর আগে ১ মিনিট অপেক্ষা করুন."
        const val REGISTER_OTP_MESSAGE = "একাউন্ট খুলতে ফোন নাম্বার ভেরিফাই করুন."
        const val RESEND_PREFIX = "আবার পাঠান"

        const val PASSWORD_REQUIRED_ERROR = "পাসওয়ার্ড দিন।"
        /**
         * Both length messages state a range of 4 to 16 characters, so changing the allowed range
         * means editing both texts.
         */
        const val PASSWORD_LENGTH_ERROR =
            "পাসওয়ার্ড ৪ থেকে ১৬ অক্ষরের হতে হবে।"
        const val PASSWORD_CREATE_ERROR =
            "৪ থেকে ১৬ অক্ষরের মধ্যে পাসওয়ার্ড দিন।"
        /**
         * Same text as INVALID_PHONE_ERROR below; both state the 11-digit rule.
         */
        const val INVALID_LOGIN_ERROR =
            "ফোন নম্বর অবশ্যই ১১ সংখ্যার হতে হবে।"
        const val INVALID_CREDENTIALS_ERROR = "ফোন নাম্বার বা পাসওয়ার্ড সঠিক নয়।"

        const val RESEND_BUTTON = "পূণরায় চেষ্টা করুন"
        const val NO_ACCOUNT_ERROR = "এই নাম্বারে কোনো একাউন্ট নেই। একটি একাউন্ট খুলুন।"

        const val LOGIN_OTP_ERROR =
            "অটিপি পাঠানো যায়নি। আবার চেষ্টা করুন।"

        const val RESET_PASSWORD_TITLE = "পাসওয়ার্ড রিসেট করুন"
        const val VERIFY_LOGIN_BUTTON = "লগইন করুন"
        const val RESET_PASSWORD_BUTTON = "পাসওয়ার্ড রিসেট করুন"
        const val BACK_TO_LOGIN = "লগইন পেজে ফেরত যান"

        const val OTP_TITLE = "ভেরিফাই অটিপি"
        const val OTP_SUBTITLE = "আপনার নাম্বারে যাওয়া কোডটি দিন"
        const val OTP_REQUIRED_ERROR = "অটিপি দিন।"
        const val OTP_INVALID_ERROR = "ভুল অটিপি। আবার চেষ্টা করুন।"
        const val ALREADY_REGISTERED_ERROR = "এই নাম্বারে ইতিমধ্যে একাউন্ট আছে।লগইন করুন।"
        const val REGISTER_OTP_ERROR = "রেজিস্ট্রেশন অটিপি পাঠানো যায়নি। আবার চেষ্টা করুন।"

        /**
         * The password reset texts cover a failed reset, a failed OTP send, OTP sent, a missing
         * new password, and success with its dismiss button.
         */
        const val PASSWORD_RESET_ERROR = "পাসওয়ার্ড রিসেট করা যায়নি। অটিপি ও নতুন পাসওয়ার্ড যাচাই করুন।"
        const val PASSWORD_RESET_OTP_ERROR = "পাসওয়ার্ড রিসেটের অটিপি পাঠানো যায়নি। আবার চেষ্টা করুন।"
        const val PASSWORD_RESET_OTP_SENT = "আপনার নাম্বারে অটিপি পাঠানো হয়েছে।"
        const val PASSWORD_RESET_PASSWORD_REQUIRED = "নতুন পাসওয়ার্ড দিন।"
        const val PASSWORD_RESET_SUCCESS = "পাসওয়ার্ড রিসেট সফল হয়েছে"
        const val PASSWORD_RESET_SUCCESS_DISMISS = "ঠিক আছে"
        const val UPDATE_OTP_ERROR = "নতুন নাম্বারে অটিপি পাঠানো যায়নি। আবার চেষ্টা করুন।"
        const val NAME_REQUIRED_ERROR = "আপনার নাম দিন।"
        /**
         * These are two separate texts: one for a general network failure and one for having no
         * internet connection at all.
         */
        const val NETWORK_ERROR = "নেটওয়ার্ক সমস্যা হয়েছে। আবার চেষ্টা করুন।"
        const val NO_INTERNET_ERROR = "ইন্টারনেট সংযোগ পাওয়া যায়নি।"
        const val INVALID_PHONE_ERROR = "ফোন নম্বর অবশ্যই ১১ সংখ্যার হতে হবে।"
    }
}
