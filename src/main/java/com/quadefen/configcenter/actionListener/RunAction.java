package com.quadefen.configcenter.actionListener;

public class RunAction extends AbstractActionListener {
}
