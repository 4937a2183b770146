package com.quadefen.configcenter.actionListener;

public class SaveFileAsAction extends AbstractActionListener {
}
