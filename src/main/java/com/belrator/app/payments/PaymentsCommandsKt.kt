package com.belrator.app.payments
