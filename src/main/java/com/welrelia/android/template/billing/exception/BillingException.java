/*
 * Checked exception for billing failures, with or without a message.
 */
package com.welrelia.android.template.billing.exception;

public final class BillingException extends Exception
{
	public BillingException()
	{
	}
	public BillingException(String message)
	{
		super(message);
	}
}
