package com.belrator.app.expenses
