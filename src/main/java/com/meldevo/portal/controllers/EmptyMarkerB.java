package com.meldevo.portal.controllers;
