package com.welrelia.android.template.billing;

import android.database.Cursor;

import java.util.HashSet;
import java.util.Set;

final class PurchaseLoader implements Runnable {
	final BillingController controller;
	
	PurchaseLoader(BillingController controller) {
		this.controller = controller;
	}
	
	@Override
	public final void run() {
		//Получаем все уникальные данные покупок из основной базы данных
		Cursor cur = this.controller.database.queryPurchases();
		//Если есть записи о купленном
		if(cur != null) {
			//Создаем хранилище для хранения покупок
			Set sd = new HashSet();
			
			try {
				//Собираем идентификаторы из столбца _id
				int idCol = cur.getColumnIndexOrThrow("_id");
				while (cur.moveToNext()) 
					sd.add(cur.getString(idCol));
			} finally {
				cur.close();
			}
			
			//Отправляем об обновлении данных
	        this.controller.handler.post(new PurchasesUpdater(this.controller, sd));
		}
	}
}
