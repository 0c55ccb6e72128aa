package com.welrelia.android.template.billing;

/**
 * Возможные коды результата
 */
public enum ResponseCode {
    RESULT_OK, // Успех
    RESULT_USER_CANCELED, // Пользователь отменил оплату
    RESULT_SERVICE_UNAVAILABLE, // Сервис недоступен
    RESULT_BILLING_UNAVAILABLE, // Биллинг не поддерживается
    RESULT_ITEM_UNAVAILABLE, // Предмет недоступен
    RESULT_DEVELOPER_ERROR, // Ошибка разработчика
    RESULT_ERROR; // Ошибка

    /**
     * Decodes by position, so reordering the constants changes their meaning. An out-of-range
     * value gives RESULT_ERROR.
     */
    public static ResponseCode fromOrdinal(int val) {
	    ResponseCode[] responseCodes = values();
	    if ((val >= 0) && (val < responseCodes.length))
	            return responseCodes[val];
	    else
	            return RESULT_ERROR;
    }
}
