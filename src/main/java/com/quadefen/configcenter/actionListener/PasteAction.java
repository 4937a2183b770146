package com.quadefen.configcenter.actionListener;

public class PasteAction extends AbstractActionListener {
}
